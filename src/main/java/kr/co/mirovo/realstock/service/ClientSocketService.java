/*
 * Acts as a TCP client that logs in to a server and reads framed replies. It is used through its
 * constructor and run(), not by binding. run() connects, sends an authentication frame, and then
 * polls the input every 20 ms. On each poll it reads 8-byte headers that carry a little-endian
 * command and body length, and waits until the whole body is buffered before dispatching by
 * command. An auth reply with flag 0 triggers a server-registration frame, while other auth
 * results go to the callback. Stream-info replies are parsed and logged, and unknown bodies are
 * skipped. Outgoing frames use the same header followed by fixed-width fields, each string padded
 * with zero bytes.
 */
package kr.co.mirovo.realstock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

import kr.co.mirovo.realstock.data.AuthData_Ack;
import kr.co.mirovo.realstock.data.AuthData_Req;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.data.ServerInfo_Req;
import kr.co.mirovo.realstock.data.Stream_Server_Info;

public class ClientSocketService extends Service {

    private  String SERVER_IP = null;
    private  int SERVER_PORT = 0;
    private  String SOCKET_TYPE = null;
    private  String strMemID = "";
    private  String strMemName = "xxx";
    private  String strConnectCode = "0";
    /**
     * The MAC address passed to the constructor is placed in the registration frame that Rcv_Auth
     * sends.
     */
    private  String strMacAddress = "";

    private String mServerMessage;
    /**
     * volatile because stopClient clears this from another thread while run() reads it on every
     * loop pass.
     */
    private volatile boolean mRun = false;
    private OutputStream outputStream;
    private InputStream inputStream;
    private DataInputStream  dataInputStream;
    /**
     * These streams stay null until run() opens the socket, so sendMessage and the send methods
     * work only after that.
     */
    private DataOutputStream dataOutputStream;

    /**
     * Receives auth replies whose flag is nonzero, as a command and AuthData_Ack pair.
     */
    private  OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask        = null;

    public ClientSocketService() {
    }
    /**
     * Only stores settings and logs them. No connection is made until run() is called.
     */
    public ClientSocketService(String SERVER_IP_, int SERVER_PORT_, String strMemName_, String strConnectCode_, String strMacAddress_,  OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask) {

        this.SERVER_IP = SERVER_IP_;
        this.SERVER_PORT = SERVER_PORT_;
        this.SOCKET_TYPE = SOCKET_TYPE;
        this.strMemName = strMemName_;
        this.strConnectCode = strConnectCode_;
        this.strMacAddress = strMacAddress_;
        this.onProgressUpdateForAsyncTask = onProgressUpdateForAsyncTask;

        Log.d("SERVER_IP is ", SERVER_IP);
        Log.d("SERVER_PORT is ", "PORT -> "+SERVER_PORT);
        Log.d("MacAddress is ", ""+strMacAddress);

    }

    public interface OnProgressUpdateForAsyncTask{
        void onUpdate(Object nCommand, Object Body);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding to this service is refused.
        return null;
    }

    /**
     * Only commands 2879 (auth) and 2882 (register) are sent. Other codes are silently ignored.
     */
    public synchronized void  sendMessage(int nCommand, Object Body) throws IOException {

            // Synchronized, so a frame sent from another thread cannot interleave its bytes with
            // one sent from the run() thread.
            if(nCommand == Packets.Packet_Msg_Server_Auth_Req){

                Send_ServerAuth_Req(nCommand, Body);
            }
            else if(nCommand == Packets.Packet_Msg_Server_Info_Add){

                Send_ServerInfo_ADD(nCommand, Body);
            }
    }


    /*
    ==== Send Packet Function =====
     */

    /**
     * 계정 정보 전송
     **/
    private void Send_ServerAuth_Req(int nCommand, Object Body) {
        try {

            AuthData_Req authdata_req = (AuthData_Req)Body;

            // The header is 8 bytes: two zero bytes, the command low byte then high byte, and the
            // body length low byte then high byte. For example, a command of 2882 goes out as 66,
            // then 11.
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(nCommand%256);
            dataOutputStream.writeByte(nCommand/256);
            // 0x6C = 108 is the body length: ID 50 + password 50 + type 8.
            dataOutputStream.writeByte(0x6C);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            int i = 0;
            // Strings are encoded with the default charset. Each field is the bytes followed by
            // zero bytes up to the field width, so a 5-byte ID gets 45 zeros.
            byte[] arrStrID = authdata_req.getStrID().getBytes();
            dataOutputStream.write(arrStrID, 0, arrStrID.length);
            for ( i=0; i<50-arrStrID.length; i++)
                dataOutputStream.writeByte(0x00);

            byte[] arrStrPwd = authdata_req.getStrPwd().getBytes();
            dataOutputStream.write(arrStrPwd, 0, arrStrPwd.length);
            for (i=0; i<50-arrStrPwd.length; i++)
                dataOutputStream.writeByte(0x00);

            byte[] arrStrType = authdata_req.getStrType().getBytes();
            dataOutputStream.write(arrStrType, 0, arrStrType.length);
            for (i=0; i<8-arrStrType.length; i++)
                dataOutputStream.writeByte(0x00);

            dataOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 에이전트 모니터링에 에이전트 서버를 신규등록을 요청을 전송한다.
     **/
    private void Send_ServerInfo_ADD(int nCommand, Object Body) {
        try {

            ServerInfo_Req serverInfo_Req = (ServerInfo_Req)Body;

            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(nCommand%256);
            dataOutputStream.writeByte(nCommand/256);
            // 0x48 = 72 is the body length: MAC 17 + host name 20 + public IP 16 + private IP 16 +
            // port 2 + trailing byte 1.
            dataOutputStream.writeByte(0x48);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            int i = 0;
            byte[] arrStrMacAddress = serverInfo_Req.getStrMacAddress().getBytes();
            Log.d("arrStrMacAddress ", "address ->"+serverInfo_Req.getStrMacAddress());
            dataOutputStream.write(arrStrMacAddress, 0, arrStrMacAddress.length);
            for ( i=0; i<17-arrStrMacAddress.length; i++)
                dataOutputStream.writeByte(0x00);

            // The host name is encoded as EUC-KR, and at most its first 20 bytes are written into
            // the 20-byte field.
            byte[] arrStrHostName = serverInfo_Req.getStrHostName().getBytes("euc-kr");
            dataOutputStream.write(arrStrHostName, 0, Math.min(arrStrHostName.length, 20));
            for (i=0; i<20-arrStrHostName.length; i++)
                dataOutputStream.writeByte(0x00);

            byte[] arrStrIP_Public = serverInfo_Req.getStrIP_Public().getBytes();
            dataOutputStream.write(arrStrIP_Public, 0, arrStrIP_Public.length);
            for (i=0; i<16-arrStrIP_Public.length; i++)
                dataOutputStream.writeByte(0x00);

            byte[] arrStrIP_Private = serverInfo_Req.getStrIP_Private().getBytes();
            dataOutputStream.write(arrStrIP_Private, 0, arrStrIP_Private.length);
            for (i=0; i<16-arrStrIP_Private.length; i++)
                dataOutputStream.writeByte(0x00);

            // The port is sent low byte first, so 8080 goes out as 144 (0x90) then 31 (0x1F).
            dataOutputStream.writeByte((serverInfo_Req.getnPort()) %256); // 포트번호
            dataOutputStream.writeByte((serverInfo_Req.getnPort()) /256);
            dataOutputStream.writeByte(0x00);

            dataOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 채팅 메세지
     **/
    public void Send_Chatting(int nCommand, Object Body) {
        try {

            ServerInfo_Req serverInfo_Req = (ServerInfo_Req)Body;

            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(nCommand%256);
            dataOutputStream.writeByte(nCommand/256);
            // 0x0101 = 257: the 256-byte message field and the trailing byte.
            dataOutputStream.writeByte(0x01);
            dataOutputStream.writeByte(0x01);
            dataOutputStream.writeByte(0x00);
            dataOutputStream.writeByte(0x00);
            int i = 0;
            byte[] arrStrMessage = serverInfo_Req.getStrMacAddress().getBytes();
            Log.d("arrStrMacAddress ", "address ->"+serverInfo_Req.getStrMacAddress());
            // At most 256 bytes of text are written, followed by zero padding and the one trailing
            // zero byte.
            dataOutputStream.write(arrStrMessage, 0, Math.min(arrStrMessage.length, 256));
            for ( i=0; i<256-arrStrMessage.length; i++)
                dataOutputStream.writeByte(0x00);

            dataOutputStream.writeByte(0x00);
            dataOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag. run() notices it on its next pass, within about 20 ms when idle, then
     * leaves the loop and closes the socket.
     */
    public synchronized void stopClient() {
        mRun = false;
    }

    public void run() {

        // Set before connecting, so a stopClient call made during the connect keeps the read loop
        // from running.
        mRun = true;

        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

            System.out.println("ClientSocketService serverAddr is " + serverAddr);


            //create a socket to make the connection with the server
            Socket socket = new Socket(serverAddr, SERVER_PORT);

            System.out.println("socket is " + socket);

            // BufferedInputStream.available() counts bytes already buffered plus those on the
            // socket. The DataInputStream reads through this same buffer, so available() and the
            // reads stay consistent.
            inputStream  = new BufferedInputStream(socket.getInputStream());   //Get the stream of data from the server
            System.out.println("inputStream is " + inputStream);

            dataInputStream  = new DataInputStream(inputStream);


            outputStream = socket.getOutputStream();
            System.out.println("ouputStream is : " + outputStream);

            dataOutputStream = new DataOutputStream(outputStream);

            // Authentication is sent right after the connection opens, before any reply is read.
            sendMessage(Packets.Packet_Msg_Server_Auth_Req, new AuthData_Req("", strConnectCode, "agent"));          // 로그인 요청

            // bHeader stays true from reading a header until its body is dispatched, so the wait
            // for the body can span several 20 ms passes.
            boolean bHeader = false;
            int nCommand = 0;
            int nBodyLen = 0;
            boolean bComplete = false;
            int nNowLen = 0;

            while (mRun){

                if(inputStream.available() > 0) {
                    Log.d("inputStream.available()", String.format("%d",inputStream.available()));
                    // A header is read only once all 8 bytes are buffered. With fewer, the loop
                    // waits for the next pass.
                    if(bHeader == false && inputStream.available()>=8) {

                        // The value is thrown away, so this only skips 2 bytes, and its big-endian
                        // reading does not matter.
                        dataInputStream.readUnsignedShort();                // 2 byte.
                        nCommand = ByteUnsignedShortToint(dataInputStream);
                        nBodyLen = ByteUnsignedShortToint(dataInputStream);
                        dataInputStream.readUnsignedShort();                // 2 byte.

                        bHeader = true;
                        bComplete = false;
                        nNowLen = 0;

                        Log.d("bHeader", String.format("%d ,%d ", nBodyLen, nCommand));
                    }

                    if(bHeader == true) {

                        if(bComplete == false) {

                            int nNowLen_ = inputStream.available();

                            // This only counts bytes available. Nothing is read here, so completion
                            // means available() reached nBodyLen: the whole body has arrived.
                            if(nNowLen_ < nBodyLen) {
                                nNowLen = nNowLen_;
                            } else {
                                bComplete = true;
                            }
                        }

                        if(bComplete == true) {

                            // The state is reset before dispatch, so the next pass looks for a new
                            // header.
                            bHeader = false;
                            bComplete = false;
                            nNowLen = 0;

                            Log.d("bComplete", String.format("Command : %d , BodyLen : %d", nCommand, nBodyLen));

                            // 수신한 데이타 처리
                            switch(nCommand) {

                                case Packets.Packet_Msg_Server_Stream_Info_Ack:                  // 스트리밍 정보 응답
                                    Rcv_Streaming_Server_Info_Ack(nCommand);
                                    break;


                                case Packets.Packet_Msg_Server_Auth_Ack:

                                    Rcv_Auth(nCommand);
                                    break;
                                default:
                                    Log.d("bComplete Default", "Command : " + nCommand);
                                    // temp 버퍼를 삭제한다.
                                    if(nBodyLen > 0) {
                                        // Drains the whole body of unknown commands, so the next
                                        // header lines up.
                                        byte[] buffer = new byte[nBodyLen];
                                        dataInputStream.readFully(buffer);
                                    }

                                    break;

                            }

                            nCommand = 0;
                        }

                    }

                } else if (Packets.IsSocketClosedCheck(socket, inputStream)) {
                    mRun = false;       // 서버가 연결을 닫았다.
                }

                try {
                    // The 20 ms sleep sets the polling rate. An interrupt is only logged, and the
                    // loop continues.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }

            //the socket must be closed. It is not possible to reconnect to this socket
            // after it is closed, which means a new socket instance has to be created.
            socket.close();

        } catch (UnknownHostException e1) {
            // A host lookup or connect failure lands in these handlers, so run() just returns and
            // leaves mRun set to true.
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }


    // 2 Byte 읽기 (little endian)
    private int ByteUnsignedShortToint(DataInputStream dataInputStream) throws IOException {

        byte[] buffer = new byte[2];

        try {
            dataInputStream.readFully(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        // Little-endian: for bytes {0x3F, 0x0B}, 0x0B*256 + 0x3F = 2879. Both bytes are read, and a
        // failed read is passed on to run().
        int nValue = (buffer[1] & 0xFF)*256;
        nValue = nValue + (buffer[0] & 0xFF);


        return nValue;
    }

    /**
     * The body is 24 bytes: a 10-byte member index, a 10-byte name, a 3-byte type and one auth
     * flag byte. Strings are decoded with the default charset, and their padding bytes are kept.
     */
    private  void Rcv_Auth(int nCommand){
        try {
            Log.d("Rcv_Auth", "insert");

            AuthData_Ack authdata_ack = new AuthData_Ack();

            byte[] buffer_memidx   = new byte[10];
            dataInputStream.readFully(buffer_memidx);
            authdata_ack.strMemIDX   = new String(buffer_memidx);
            Log.d("Rcv_Auth", String.format("%s", authdata_ack.strMemIDX));

            byte[] buffer_memname   = new byte[10];
            dataInputStream.readFully(buffer_memname);
            authdata_ack.strMemName   = new String(buffer_memname);
            Log.d("Rcv_Auth", String.format("%s", authdata_ack.strMemName));

            byte[] buffer_memtype   = new byte[3];
            dataInputStream.readFully(buffer_memtype);
            authdata_ack.strMemType   = new String(buffer_memtype);
            Log.d("Rcv_Auth", String.format("%s", authdata_ack.strMemType));
            authdata_ack.bAuth = dataInputStream.readByte();
            Log.d("Rcv_Auth", String.format("%d", authdata_ack.bAuth ));

            // A flag of 0 makes this client register itself, using the stored MAC address and
            // name, zero IP addresses and port 0. Any other flag is handed to the callback.
            if(authdata_ack.bAuth == 0) {

                ServerInfo_Req serverInfo_Req = new ServerInfo_Req();
                serverInfo_Req.strMacAddress = strMacAddress;
                serverInfo_Req.strIP_Private = "0.0.0.0";
                serverInfo_Req.strIP_Public  = "0.0.0.0";
                serverInfo_Req.nPort 		 = 0;
                serverInfo_Req.strHostName   = strMemName;

                sendMessage(Packets.Packet_Msg_Server_Info_Add, serverInfo_Req);
            } else {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, authdata_ack);
            }

        } catch (IOException e) {
        }
    }

    /**
     * 스트리밍 정보 Ack
     **/
    private void Rcv_Streaming_Server_Info_Ack(int nCommand) {
        // Parses a 72-byte body: MAC 17, public IP 16, private IP 16, port 2, four 4-byte room
        // numbers and 5 reserved bytes. The result is only logged.
        try {
            Log.d("StreamingServerInfoAck", "insert");

            Stream_Server_Info stream_Server_Info = new Stream_Server_Info();

            byte[] buffer_strMacAddress   = new byte[17];
            dataInputStream.readFully(buffer_strMacAddress);
            // Only spaces are removed from the decoded text.
            stream_Server_Info.strMacAddress =   new String(buffer_strMacAddress).replace(" ","");

            Log.d("StreamingServerInfoAck", String.format("%s", stream_Server_Info.strMacAddress));

            byte[] buffer_ip_Public   = new byte[16];
            dataInputStream.readFully(buffer_ip_Public);
            stream_Server_Info.strIP_Public   =   new String(buffer_ip_Public).replace(" ","");

            Log.d("StreamingServerInfoAck", String.format("%s", stream_Server_Info.strIP_Public));

            byte[] buffer_ip_Private  = new byte[16];
            dataInputStream.readFully(buffer_ip_Private);
            stream_Server_Info.strIP_Private   =   new String(buffer_ip_Private).replace(" ","");

            Log.d("StreamingServerInfoAck", String.format("%s", stream_Server_Info.strIP_Private));

            byte[] buffer_int   = new byte[4];
            // The port is read low byte first, so bytes 0x90 and 0x1F give 144 + 31 × 256 = 8080.
            stream_Server_Info.nPort     = dataInputStream.readUnsignedByte();

            stream_Server_Info.nPort   = stream_Server_Info.nPort + dataInputStream.readUnsignedByte()*256;
            dataInputStream.readFully(buffer_int);
            // The 4-byte buffer is reused for each room number, and each is decoded as
            // little-endian.
            stream_Server_Info.nRoomNumScreen        =  Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);
            dataInputStream.readFully(buffer_int);
            stream_Server_Info.nRoomNumScreenMini    =  Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);
            dataInputStream.readFully(buffer_int);
            stream_Server_Info.nRoomNumScreenCenter =  Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);
            dataInputStream.readFully(buffer_int);
            stream_Server_Info.nRoomNumControl      =  Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);

            byte[] buffer_Reserved  = new byte[5];                      // Reserved (예약)

            // The reserved bytes are read only to consume them, so the bytes read add up to 72.
            dataInputStream.readFully(buffer_Reserved);

            Log.d("StreamingServerInfoAck", String.format("%d - %d %d %d %d", stream_Server_Info.nPort, stream_Server_Info.nRoomNumScreen,
                    stream_Server_Info.nRoomNumScreenMini, stream_Server_Info.nRoomNumScreenCenter, stream_Server_Info.nRoomNumControl));

        } catch (IOException e) {
        }
    }
}
