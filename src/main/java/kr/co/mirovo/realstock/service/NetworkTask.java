/*
 * Looks up the main server's host and port for a room code over HTTP in the background and stores
 * them in the application singleton, where MainService reads them when it connects. doInBackground
 * first clears the stored address, then calls CodeCall_ServerInfo, which fills serverInfo only
 * when the reply splits into exactly three colon-separated fields. Otherwise the stored values are
 * whatever serverInfo holds without being set. It returns true in every case, so the result does
 * not tell whether a server was found.
 */
package kr.co.mirovo.realstock.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kr.co.mirovo.realstock.data.AuthData_Ack;
import kr.co.mirovo.realstock.data.ServerInfo_Req;
import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.libs.tcpClient.RequesthttpConnection;

public class NetworkTask extends AsyncTask<Void, Void, Boolean> {

    private String mStrId;
    private String mConnCode;
    private String mStrRoomNumber;
    private ContentValues mValues;
    private Context mContext;

    ServerInfo_Req serverInfo = new ServerInfo_Req();
    AuthData_Ack ack = new AuthData_Ack();

    /**
     * The room number becomes the code query parameter, and values are passed unchanged to the
     * HTTP request.
     */
    public NetworkTask(String roomNumber, ContentValues values, Context context) {
        mStrRoomNumber = roomNumber;
        mValues = values;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MyApplication myApplication = MyApplication.getInstance();
        // Cleared first so that a lookup that finds nothing does not leave the address of an
        // earlier room in place.
        myApplication.m_strServerIP = "";
        myApplication.m_nServerPort = 0;

        CodeCall_ServerInfo(mStrRoomNumber);

        myApplication.m_strServerIP = serverInfo.getStrIP_Private();
        myApplication.m_nServerPort = serverInfo.getnPort();
        return true;
    }

    private String CodeCall_ServerInfo(String connCode) {
        // The lookup server is a setting ("strLookupUrl"); without one it is the service's own address.
        String strLookupUrl = MyApplication.getInstance().GetPreferences("strLookupUrl");
        if (strLookupUrl.equals("")) strLookupUrl = "https://android.service.example";
        String strUrl_ServerInfo = strLookupUrl + "/android_service.aspx?type=GETMESSENGER_CODE&code=" + connCode;
        RequesthttpConnection requesthttpConnection = new RequesthttpConnection();
        String result = requesthttpConnection.request(strUrl_ServerInfo, mValues);
        // No reply (the lookup server could not be reached) leaves the address empty.
        if(result == null) return null;
        // Replies may carry URL-encoded colons. For example, "7%3ahost%3a9000" decodes to
        // "7:host:9000"; the replace handles any "%3a" left after decoding.
        if(result.indexOf("%3a") >= 0){
            try {
                result = URLDecoder.decode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            result = result.replace("%3a", ":");
            Log.d(result, "ServerInfo result");
        }
        // Split on ":"; an empty or colon-free reply yields a single element.
        String[] separated = result.split(":");
        Log.d(separated[0], "0번째 인덱스");

        // Only "code:ip:port" carries an address; "0" (no such room) or an error text leaves it empty.
        if(separated.length == 3) {
            Log.d(separated[1], "1번째 인덱스");
            serverInfo.setStrIP_Private(separated[1]);
            Log.d(separated[2], "2번째 인덱스");
            // parseInt throws NumberFormatException for a non-numeric third field, and that
            // propagates out of doInBackground.
            serverInfo.setnPort(Integer.parseInt(separated[2]));
        }

        Log.d(result, "requesthttpConnection 받은 값");

        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
