/*
 * Sends a form-encoded POST to a given URL and returns the response collapsed into one string, or
 * null on failure. request builds the key=value body from ContentValues, writes it as UTF-8, then
 * reads the reply line by line.
 */
package kr.co.mirovo.realstock.libs.tcpClient;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class RequesthttpConnection {
    /**
     * Charset named in the request headers and used to decode the reply. The request body itself
     * is always encoded as UTF-8.
     */
    String m_strEncoding = "utf-8";

    //request메소드
    public String request(String _url, ContentValues _params){
        //HttpURLConnection을 통해 request
        HttpURLConnection urlConn = null;

        StringBuffer sbParams = new StringBuffer();

        //sbParams에 parameter값 전달되는 부분
        Log.d(sbParams.toString(), "request메소드 내의 sbParam");
        if(_params == null)
            sbParams.append("");
        else{
            // isAnd gives every entry after the first a leading '&': {id=a, pw=b} yields
            // id=a&pw=b, and a single entry yields id=a. Values are appended as their toString
            // text with no encoding, and a null value throws NullPointerException out of request.
            boolean isAnd = false;
            String key, value;

            for(Map.Entry< String, Object > parameter : _params.valueSet()){
                key = parameter.getKey();
                value = parameter.getValue().toString();
                if(isAnd){
                    sbParams.append("&");
                }
                sbParams.append(key).append("=").append(value);
                if(!isAnd){
                    if(_params.size() >= 2)
                        isAnd = true;
                }
            }
        }

        try {
            URL url = new URL(_url);
            urlConn = (HttpURLConnection) url.openConnection();

            //전송 방식을 post로 전송, Request Body 전달하기 위한 OutputStream설정
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Accept-Charset", m_strEncoding);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset="+ m_strEncoding);
            String strParams = sbParams.toString();
            // Opening the output stream connects, so every request property has to be set before
            // this point.
            OutputStream os = urlConn.getOutputStream();
            os.write(strParams.getBytes("utf-8"));
            os.flush();
            os.close();

            //BufferedReader생성 및 BufferedReader를 통한 data read
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), m_strEncoding));
            System.out.println("request메소드 reader 값 : " + reader);


            // Lines are joined without separators, and empty ones add nothing. A line starting
            // with '0' replaces everything with "0" and stops reading. For example, replies
            // "1","ok" return "1ok", while "ok","0x" return "0".
            String strLine = "";
            String strRecvData = "";
            //===============여기서 부터 결과물 Line단위로 받는부분
            while((strLine = reader.readLine()) != null){
                strRecvData += strLine;
                if(strLine.isEmpty())
                    continue;
                System.out.println(strLine.substring(0, 1) + "if문안에 있는 테스트 코드");
                if(strLine.substring(0,1).equals("0")) {
                    strRecvData = "0";
                    break;
                }
            }
            return strRecvData;
        } catch (MalformedURLException e) {	//for URL.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if( urlConn != null )
                urlConn.disconnect();
        }

        return null;
    }
}
