/*
 * Keeps one TCP connection to a main server and exchanges little-endian binary packets. Each
 * packet starts with an 8-byte header of four 16-bit fields: checksum or time, command, body
 * length and serial. run() connects, sends an authentication request, reports the connection
 * through the progress callback, then polls the socket. When a whole body has arrived, it hands
 * the packet by command to one Rcv_ method, which reads exactly that body from the shared data
 * stream. A zero auth result triggers a server-info registration. Send methods write straight to
 * the same output stream, so they need run() to have connected first; stopClient ends the loop.
 */
package kr.co.mirovo.realstock.libs.tcpClient;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import kr.co.mirovo.realstock.data.AuthData_Ack;
import kr.co.mirovo.realstock.data.AuthData_Req;
import kr.co.mirovo.realstock.data.ChannelServer_Info;
import kr.co.mirovo.realstock.data.Chatting_data;
import kr.co.mirovo.realstock.data.PacketData;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.data.ServerInfo_Req;
import kr.co.mirovo.realstock.data.Stream_Server_Info;
import kr.co.mirovo.realstock.libs.MyApplication;

public class MainSocketClient {

    /**
     * Both raw streams are set in run() after connecting; the input side is buffered so
     * available() and the DataInputStream wrapper see the same bytes.
     */
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Shared by the receive loop and every Rcv_ handler, so header and body reads must happen in
     * wire order on one thread.
     */
    private DataInputStream dataInputStream;
    /**
     * All send methods write to this one stream; it stays null until run() has connected, so a
     * send before that throws a NullPointerException.
     */
    private DataOutputStream dataOutputStream;

    private String SERVER_IP;
    private int SERVER_PORT;

    /**
     * strConnectCode becomes the password field of the auth request, strMemName the host name and
     * strMacAddress the MAC field of the server-info registration.
     */
    private String strMemID = "";
    private String strMemName = "xxx";
    private String strConnectCode = "0";
    private String strMacAddress = "";

    /**
     * Volatile because the loop in run() reads it while stopClient() may clear it from another
     * thread; the loop checks it once per pass.
     */
    public volatile boolean mRun = false;

    public Queue<Object> m_SendData_Queue = new LinkedList<>();

    private OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask = null;


    /**
     * Created and connected in run(); every close path also sets it to null, so the null checks
     * mean the socket is gone.
     */
    public Socket m_Socket = null;


    /**
     * Only stores connection and identity values; no connection is made until run() is called. It
     * also empties the application's shared user table, which Rcv_User refills.
     */
    public MainSocketClient(String SERVER_IP, int SERVER_PORT, String strMemID, String strMemName, String strConnectCode, String strMacAddress, OnProgressUpdateForAsyncTask onProgressUpdateForAsyncTask) {


        this.SERVER_IP = SERVER_IP;
        this.SERVER_PORT = SERVER_PORT;
        this.strMemID = strMemID;
        this.strMemName = strMemName;
        this.strConnectCode = strConnectCode;
        this.strMacAddress = strMacAddress;
        this.onProgressUpdateForAsyncTask = onProgressUpdateForAsyncTask;

        Log.d("SERVER_IP is ", SERVER_IP);
        Log.d("SERVER_PORT is ", "PORT -> " + SERVER_PORT);
        Log.d("MacAddress is ", "MAC Address -> " + strMacAddress);

        mRun = true;
        MyApplication.getInstance().m_tblUsers.clear();


    }

    /**
     * Synchronized, so two callers cannot interleave packet bytes here or with stopClient;
     * commands other than auth request and server-info add are silently dropped.
     */
    public synchronized void sendMessage(int nCommand, Object Body) throws IOException {

        if (nCommand == Packets.Packet_Msg_Server_Auth_Req) {
            Send_ServerAuth_Req(nCommand, Body);
        } else if (nCommand == Packets.Packet_Msg_Server_Info_Add) {
            Send_ServerInfo_ADD(nCommand, Body);
        }
    }

    /**
     * Only new-chat packets are sent, with the payload's toString() as message text and the
     * application's member name as sender; other commands are ignored.
     */
    public void Send_Message(PacketData SendPacketData) {
        switch (SendPacketData.m_nCommand) {

            case Packets.PACKET_MSG_Chat_new:
                Send_Chatting(SendPacketData.m_nCommand, SendPacketData.m_SendData.toString(), MyApplication.getInstance().m_strMemName);
                break;
        }


    }

    /**
     * Writes the 8-byte header, then a 108-byte body of three zero-padded fields: ID (50 bytes,
     * EUC-KR), password (50) and type (8), so 50 + 50 + 8 matches the length written in the
     * header.
     */
    private void Send_ServerAuth_Req(int nCommand, Object Body) {
        try {
            AuthData_Req authdata_req = (AuthData_Req) Body;

            // Header fields go out as low byte then high byte: checksum 0, command, body length
            // 108, serial 1. A command of 300, for example, is written as 44 then 1.
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(nCommand % 256);
            dataOutputStream.writeByte(nCommand / 256);
            dataOutputStream.writeByte(108);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(0);

            // Only the ID is encoded as EUC-KR; password and type use the platform default
            // charset. Padding counts bytes, not characters, so a two-byte Korean character takes
            // two of the 50 slots.
            byte[] arrStrID = authdata_req.getStrID().getBytes("EUC-KR");
            dataOutputStream.write(arrStrID, 0, arrStrID.length);

            // Pads with zeros up to the field width; a value of 50 bytes or more gets no padding
            // and is written in full.
            for (int i = 0; i < 50 - arrStrID.length; i++) {
                dataOutputStream.writeByte(0);
            }

            byte[] arrStrPwd = authdata_req.getStrPwd().getBytes();
            dataOutputStream.write(arrStrPwd, 0, arrStrPwd.length);

            for (int i = 0; i < 50 - arrStrPwd.length; i++)
                dataOutputStream.writeByte(0);


            byte[] arrStrType = authdata_req.getStrType().getBytes();
            dataOutputStream.write(arrStrType, 0, arrStrType.length);

            for (int i = 0; i < 8 - arrStrType.length; i++)
                dataOutputStream.writeByte(0);

            // Flush sends the packet; an IOException is only printed, so the caller is not told
            // the send failed.
            dataOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration packet: header with body length 72 and the user level in the serial low byte,
     * then MAC (17), host name (20), public IP (16), private IP (16), port (2) and one zero byte,
     * which add up to 72.
     */
    private void Send_ServerInfo_ADD(int nCommand, Object Body) {
        try {

            ServerInfo_Req serverInfo_Req = (ServerInfo_Req) Body;
            // The level string must parse as an integer; a NumberFormatException is not caught by
            // the IOException handler and leaves sendMessage.
            int nLevel = Integer.valueOf(MyApplication.getInstance().m_strUserLevel);

            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(nCommand % 256);
            dataOutputStream.writeByte(nCommand / 256);
            dataOutputStream.writeByte(72);
            dataOutputStream.writeByte(0);
            // writeByte keeps only the low 8 bits, so a level of 258 is sent as 2.
            dataOutputStream.writeByte(nLevel);
            dataOutputStream.writeByte(0);

            byte[] arrStrMacAddress = serverInfo_Req.getStrMacAddress().getBytes();
            Log.d("arrStrMacAddress ", "address ->" + serverInfo_Req.getStrMacAddress());
            dataOutputStream.write(arrStrMacAddress, 0, arrStrMacAddress.length);
            for (int i = 0; i < 17 - arrStrMacAddress.length; i++)
                dataOutputStream.writeByte(0);


            // Only the host name is capped at its width, so together with the padding loop it
            // always fills exactly 20 bytes.
            byte[] arrStrHostName = serverInfo_Req.getStrHostName().getBytes("euc-kr");
            dataOutputStream.write(arrStrHostName, 0, Math.min(arrStrHostName.length, 20));

            for (int i = 0; i < 20 - arrStrHostName.length; i++)
                dataOutputStream.writeByte(0);


            byte[] arrStrIP_Public = serverInfo_Req.getStrIP_Public().getBytes();
            dataOutputStream.write(arrStrIP_Public, 0, arrStrIP_Public.length);

            for (int i = 0; i < 16 - arrStrIP_Public.length; i++)
                dataOutputStream.writeByte(0);


            byte[] arrStrIP_Private = serverInfo_Req.getStrIP_Private().getBytes();
            dataOutputStream.write(arrStrIP_Private, 0, arrStrIP_Private.length);

            for (int i = 0; i < 16 - arrStrIP_Private.length; i++)
                dataOutputStream.writeByte(0);


            // Port goes out little-endian: 8080 = 31 * 256 + 144 is written as 144 then 31.
            dataOutputStream.writeByte(serverInfo_Req.getnPort() % 256);
            dataOutputStream.writeByte(serverInfo_Req.getnPort() / 256);

            dataOutputStream.writeByte(0);

            dataOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Body: R, G, B bytes, a name length byte and name, a message length byte and message. nBody =
     * name + 4 + 1 + message counts the three colour bytes and two length bytes, so a 6-byte name
     * and 10-byte message give 21.
     */
    public void Send_Chatting(int nCommand, String strMsg, String strMemName) {
        try {

            byte[] buffer_name = strMemName.getBytes("EUC-KR");
            byte[] buffer_msg = strMsg.getBytes("EUC-KR");
            int nBody = buffer_name.length + 4 + 1;
            nBody = nBody + buffer_msg.length;

            Date date = new Date(System.currentTimeMillis()); // 현재의 날짜와 시간을 저장함.

            SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.KOREA);
            // HHmm is parsed as an integer, so 09:05 becomes 905 and is written as 137 then 3 (3 *
            // 256 + 137); Rcv_Chatting rebuilds clock text from this first header field.
            int nTime = Integer.parseInt(sdf.format(date));

            dataOutputStream.writeByte(nTime % 256);
            dataOutputStream.writeByte(nTime / 256);

            dataOutputStream.writeByte(nCommand % 256);
            dataOutputStream.writeByte(nCommand / 256);
            dataOutputStream.writeByte(nBody % 256);
            dataOutputStream.writeByte(nBody / 256);
            // Serial 0 falls into the forwarding branch of Rcv_Chatting's serial checks.
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(10);//R
            dataOutputStream.writeByte(10);//G
            dataOutputStream.writeByte(10);//B
            // Each length is a single byte, so this layout carries at most 255 encoded bytes per
            // name or message.
            dataOutputStream.writeByte(buffer_name.length);
            dataOutputStream.write(buffer_name, 0, buffer_name.length);
            dataOutputStream.writeByte(buffer_msg.length);
            dataOutputStream.write(buffer_msg, 0, buffer_msg.length);

            dataOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the run flag so the loop exits at its next check, then closes and drops the socket;
     * it shares the lock with sendMessage, so it cannot close mid-way through an auth or
     * registration write.
     */
    public synchronized void stopClient() {
        mRun = false;

        if (m_Socket != null) {
            try {
                m_Socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_Socket = null;
        }
    }

    /**
     * Blocks for the whole connection life and returns only when the loop ends or connecting
     * fails, so it belongs on a background thread; Android rejects network use on the main thread.
     */
    public void run() {
        mRun = true;
        try {

            // Resolves the host only for the log line, but an unresolvable name still throws
            // UnknownHostException, which the outer handler turns into a disconnect callback.
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            System.out.println("ClientSocketService serverAddr is " + serverAddr);

            SocketAddress socketAddress = new InetSocketAddress(SERVER_IP, SERVER_PORT);
            m_Socket = new Socket();
            // Connecting waits at most 3000 ms; a timeout surfaces as an IOException and also
            // reaches the outer disconnect callback.
            m_Socket.connect(socketAddress, 3000);

            inputStream = new BufferedInputStream(m_Socket.getInputStream());
            System.out.println("inputStream is " + inputStream);

            dataInputStream = new DataInputStream(inputStream);


            outputStream = m_Socket.getOutputStream();
            System.out.println("ouputStream is : " + outputStream);

            dataOutputStream = new DataOutputStream(outputStream);

            // 인증
            AuthData_Req Data = new AuthData_Req(MyApplication.getInstance().m_strMemName, strConnectCode, "agent");
            // Authenticates right after connecting, using the application's member name as ID,
            // strConnectCode as password and type "agent"; the reply is handled by Rcv_Auth in the
            // loop below.
            sendMessage(Packets.Packet_Msg_Server_Auth_Req, Data);

            // Connection is reported once the auth request is written, before any reply arrives.
            onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_Connect, "");

            // Parser state kept across passes: bHeader means a header was read and its body is
            // awaited, so the header values must survive passes where the body is still
            // incomplete.
            boolean bHeader = false;
            boolean bComplete = false;
            int nNowLen = 0;
            int nCheckSum = 0;
            int nCommand = 0;
            int nBodyLen = 0;
            int nSerial = 0;

            while (mRun) {

                try {

                    if (m_Socket != null && m_Socket.isConnected()) {

                        // Polling with available() keeps the loop from blocking, so a cleared mRun
                        // is noticed between packets.
                        if (inputStream.available() > 0) {

                            // A header is read only once all 8 bytes are buffered, so these reads
                            // never block. Fields are little-endian: bytes 0x2C, 0x01 give 44 + 1
                            // * 256 = 300.
                            if (bHeader == false && inputStream.available() >= 8) {
                                bComplete = false;
                                nNowLen = 0;

                                nCheckSum = dataInputStream.readUnsignedByte();
                                nCheckSum += dataInputStream.readUnsignedByte() * 256;
                                nCommand = dataInputStream.readUnsignedByte();
                                nCommand += dataInputStream.readUnsignedByte() * 256;
                                nBodyLen = dataInputStream.readUnsignedByte();
                                nBodyLen += dataInputStream.readUnsignedByte() * 256;
                                nSerial = dataInputStream.readUnsignedByte();
                                nSerial += dataInputStream.readUnsignedByte() * 256;

                                bHeader = true;
                            }
                            // The body is not read here; the packet counts as complete once
                            // available() reports at least nBodyLen bytes, and the handler then
                            // reads them. A body length of 0 completes at once.
                            if (bHeader == true) {
                                if (bComplete == false) {
                                    int nNowLen_ = inputStream.available();

                                    if (nNowLen_ < nBodyLen) {
                                        nNowLen = nNowLen_;
                                    } else {
                                        bComplete = true;
                                    }
                                }

                                if (bComplete == true) {
                                    // State is reset before handling, so the next header is parsed
                                    // fresh whatever the handler reads.
                                    bHeader = false;
                                    bComplete = false;
                                    nNowLen = 0;

                                    // Each handler must consume exactly its command's body bytes,
                                    // because the stream has no other framing; reading fewer or
                                    // more puts the next header out of step.
                                    switch (nCommand) {
                                        case Packets.Packet_Msg_Server_Auth_Ack: {

                                            Rcv_Auth(nCommand);
                                            break;
                                        }

                                        case Packets.PACKET_MSG_Chat_new: {
                                            Log.e("Chat_New", "insert");
                                            Rcv_Chatting(nCommand, nSerial, nCheckSum);
                                            break;
                                        }
                                        case Packets.PACKET_MSG_BroadTitle:     //총관공지
                                            Rcv_Title();
                                            break;
                                        case Packets.PACKET_MSG_MEMBER_KICK: {    //브로드캐스팅 종료
                                            // Only sets the application's broadcast-close flag for
                                            // other code to act on.
                                            MyApplication.getInstance().m_bBroadClose = true;
                                            break;
                                        }
                                        case Packets.Packet_Msg_Server_Stream_Info_Ack: {
                                            Log.e("Packet_server_stream", "insert");
                                            Rcv_Streaming_Server_Info_Ack(nCommand);
                                            break;
                                        }
                                        case Packets.PACKET_MSG_Chatting_Total: {
                                            Log.e("Chat_New", "insert");
                                            Rcv_Chatting_OLD(nCommand, nSerial, nCheckSum);
                                            break;
                                        }
                                        case Packets.Packet_Msg_Server_Info_Ack: {
                                            Rcv_User(nCommand, nSerial);
                                            break;
                                        }
                                        case Packets.PACKET_MSG_Channel_Server:
                                            Rcv_Channel(nCommand, nSerial);
                                            break;

                                        default: {
                                            Log.d("MainSocketClient", "default Command : " + nCommand);
                                            // Unknown commands are logged and their bodies read
                                            // and discarded, so the stream stays aligned on the
                                            // next header.
                                            if (nBodyLen > 0) {

                                                byte[] buffer = new byte[nBodyLen];
                                                dataInputStream.readFully(buffer);

                                            }
                                            break;
                                        }
                                    }


                                    nCommand = 0;
                                    nSerial = 0;
                                    nCheckSum = 0;
                                }
                            }


                        } else if (Packets.IsSocketClosedCheck(m_Socket, inputStream)) {
                            // Reached only when nothing is buffered; if
                            // Packets.IsSocketClosedCheck reports the peer gone, this EOFException
                            // is handled by the IOException catch below like any read failure.
                            throw new EOFException("main server closed the connection");
                        }
                        try {
                            // The sleep runs on every connected pass, also right after a packet,
                            // so the loop makes at most about 50 passes a second; an interrupt is
                            // printed and does not stop it.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        }


                    }

                } catch (UnknownHostException e) {
                    // Any failure inside the loop ends it: the flag is cleared, the socket closed
                    // and nulled, and the disconnect callback fired.
                    e.printStackTrace();
                    mRun = false;
                    if (m_Socket != null) m_Socket.close();
                    m_Socket = null;
                    onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");

                } catch (IOException e) {
                    e.printStackTrace();
                    mRun = false;
                    if (m_Socket != null) m_Socket.close();
                    m_Socket = null;
                    onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");

                }
            }

        } catch (UnknownHostException e) {
            // Reached for failures before the loop, such as name resolution or connect timeout,
            // and for an IOException thrown by close() inside the loop's handlers.
            e.printStackTrace();
            onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");


        } catch (IOException e) {

            e.printStackTrace();
            onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");

        }

        // Closes a socket still open when the loop ended because mRun was cleared rather than
        // through an error path.
        if (m_Socket != null && m_Socket.isConnected()) {
            try {
                m_Socket.close();
                m_Socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Reads a 24-byte acknowledgement: member index (10 bytes), name (10, EUC-KR), type (3) and
     * one result byte; trim() strips the zero padding. IOExceptions are swallowed, so a short read
     * does not end the loop.
     */
    private void Rcv_Auth(int nCommand)    //인증
    {

        try {
            Log.d("Main Rcv_Auth", "insert");
            AuthData_Ack authdata_ack = new AuthData_Ack();

            byte[] buffer_memidx = new byte[10];
            dataInputStream.readFully(buffer_memidx);
            authdata_ack.strMemIDX = new String(buffer_memidx).trim();
            Log.d("Rcv_Auth", String.format("%s", authdata_ack.strMemIDX));


            byte[] buffer_memname = new byte[10];
            dataInputStream.readFully(buffer_memname);
            authdata_ack.strMemName = new String(buffer_memname, "EUC-KR").trim();
            Log.d("Rcv_Auth", String.format("%s", authdata_ack.strMemName));

            byte[] buffer_memtype = new byte[3];
            dataInputStream.readFully(buffer_memtype);
            authdata_ack.strMemType = new String(buffer_memtype).trim();
            Log.d("Rcv_Auth", String.format("%s", authdata_ack.strMemType));

            authdata_ack.bAuth = dataInputStream.readByte();
            Log.d("Rcv_Auth", String.format("%d", authdata_ack.bAuth));


            if (authdata_ack.bAuth == 0) {
                ServerInfo_Req serverInfo_Req = new ServerInfo_Req();

                serverInfo_Req.strMacAddress = this.strMacAddress;
                serverInfo_Req.strIP_Private = "0.0.0.0";
                serverInfo_Req.strIP_Public = "0.0.0.0";
                serverInfo_Req.nPort = 0;
                serverInfo_Req.strHostName = this.strMemName;

                sendMessage(Packets.Packet_Msg_Server_Info_Add, serverInfo_Req);

                onProgressUpdateForAsyncTask.onUpdate(nCommand, authdata_ack);
            } else {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, authdata_ack);
            }


        } catch (IOException e) {

        }
    }

    /**
     * Body: R, G, B, a name length byte and EUC-KR name, a message length byte and EUC-KR message,
     * the layout Send_Chatting writes. nCheck is the header's first field, read as the sender's
     * HHmm time.
     */
    private void Rcv_Chatting(int nCommand, int nSerial, int nCheck) //채팅
    {
        try {
            Log.d("Main_Rcv_Chatting", String.format("insert : %d , %d", nSerial, nCheck));

            int nR = dataInputStream.readUnsignedByte();
            int nG = dataInputStream.readUnsignedByte();
            int nB = dataInputStream.readUnsignedByte();

            int nLen_Name = dataInputStream.readUnsignedByte(); //명사이즈 구한다.
            byte[] buffer_name = new byte[nLen_Name];           //사이즈 만큼 할당
            dataInputStream.readFully(buffer_name);
            String strName = new String(buffer_name, "EUC-KR").trim();


            int nLen_Chat = dataInputStream.readUnsignedByte(); //채팅 길이
            byte[] buffer_Chat = new byte[nLen_Chat];             //사이즈 만큼 할당
            dataInputStream.readFully(buffer_Chat);
            String strMsg = new String(buffer_Chat, "EUC-KR").trim();


            Chatting_data chatting_data = new Chatting_data(strName, strMsg);
            chatting_data.setnR(nR);
            chatting_data.setnG(nG);
            chatting_data.setnB(nB);

            Log.d("Rcv_Chatting", String.format("Msg : %s , %d, %d", strMsg, strMsg.indexOf("/", 0), strMsg.indexOf("/", 1)));

            // Counts as an emoticon when the text starts with '/' and the next '/' is its last
            // character: in "/smile/" the second slash is at 6 = 7 - 1, so the text is replaced by
            // a fixed label; "/a/b" is not.
            if (strMsg.indexOf("/", 0) == 0
                    && strMsg.indexOf("/", 1) == strMsg.length() - 1) {
                chatting_data.strText = "이모티콘";
            }

            Log.d("Rcv_Chatting msg", ":" + strMsg);
            Log.d("Rcv_Chatting name", ":" + strName);

            // Time from nCheck: 1405 gives "14:05", 905 gives "09:05", and one or two digits mean
            // hour 00, so 7 gives "00:07". The value 1874 empties the string, so no time is set.
            String strRcvTime = Integer.toString(nCheck);

            if (nCheck == 1874) {
                strRcvTime = "";
            }

            if (strRcvTime.length() == 4) {
                chatting_data.strSender_Time = String.format("%s:%s", strRcvTime.substring(0, 2), strRcvTime.substring(2, 4));
            } else if (strRcvTime.length() == 3) {
                chatting_data.strSender_Time = String.format("0%s:%s", strRcvTime.substring(0, 1), strRcvTime.substring(1, 3));
            } else if (strRcvTime.length() > 0) {    // 00시: 분만 남는다.
                chatting_data.strSender_Time = String.format("00:%02d", nCheck);
            }

            // Serial picks the action: 2000 and 1000 are dropped, 300 and any unlisted value are
            // forwarded, 200 turns the application's chat flag off and 100 turns it on. The body
            // has already been read in full in every case.
            if (nSerial == 2000 || nSerial == 1000) {

            } else if (nSerial == 300) {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chatting_data);
            } else if (nSerial == 200) {
                MyApplication.getInstance().m_bChat_Use = false;
            } else if (nSerial == 100) {
                MyApplication.getInstance().m_bChat_Use = true;
            } else {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chatting_data);
            }

        } catch (IOException e) {
        }
    }

    /**
     * Fixed 309-byte record: sender (50 bytes) and text (256), both EUC-KR and padded, then R, G,
     * B. Emoticon, time and serial rules repeat Rcv_Chatting, so a change to them must be made in
     * both methods.
     */
    private void Rcv_Chatting_OLD(int nCommand, int nSerial, int nCheck) //옛날채팅
    {
        try {
            Log.d("Rcv_Chatting_OLD", String.format("insert : %d", nSerial));
            Chatting_data chatting_data_color = new Chatting_data(0, 0, 0);

            byte[] buffer_Name = new byte[50];
            dataInputStream.readFully(buffer_Name);
            chatting_data_color.strSender = new String(buffer_Name, "EUC-KR").trim();


            byte[] buffer_Msg = new byte[256];
            dataInputStream.readFully(buffer_Msg);
            chatting_data_color.strText = new String(buffer_Msg, "EUC-KR").trim();

            chatting_data_color.nR = dataInputStream.readUnsignedByte();
            chatting_data_color.nG = dataInputStream.readUnsignedByte();
            chatting_data_color.nB = dataInputStream.readUnsignedByte();


            if (chatting_data_color.strText.indexOf("/", 0) == 0
                    && chatting_data_color.strText.indexOf("/", 1) == chatting_data_color.strText.length() - 1) {
                chatting_data_color.strText = "이모티콘";
            }

            String strRcvTime = Integer.toString(nCheck);

            if (nCheck == 1874) {
                strRcvTime = "";
            }


            if (strRcvTime.length() == 4) {
                chatting_data_color.strSender_Time = String.format("%s:%s", strRcvTime.substring(0, 2), strRcvTime.substring(2, 4));
            } else if (strRcvTime.length() == 3) {
                chatting_data_color.strSender_Time = String.format("0%s:%s", strRcvTime.substring(0, 1), strRcvTime.substring(1, 3));
            } else if (strRcvTime.length() > 0) {    // 00시: 분만 남는다.
                chatting_data_color.strSender_Time = String.format("00:%02d", nCheck);
            }

            if (nSerial == 2000 || nSerial == 1000) {

            } else if (nSerial == 300) {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chatting_data_color);
            } else if (nSerial == 200) {
                MyApplication.getInstance().m_bChat_Use = false;
            } else if (nSerial == 100) {
                MyApplication.getInstance().m_bChat_Use = true;
            } else {
                onProgressUpdateForAsyncTask.onUpdate(nCommand, chatting_data_color);
            }

        } catch (IOException e) {

        }
    }

    /**
     * Reads a 72-byte record: MAC (17), public IP (16), private IP (16), little-endian port (2),
     * four 32-bit room numbers (16) and 5 reserved bytes; the filled object goes to the callback.
     */
    private void Rcv_Streaming_Server_Info_Ack(int nCommand)    //서버 스트리밍 연결 정보 GET
    {
        try {
            Log.d("StreamingServerInfoAck", "insert");
            Stream_Server_Info stream_Server_Info = new Stream_Server_Info();

            byte[] buffer_strMacAddress = new byte[17];
            dataInputStream.readFully(buffer_strMacAddress);
            stream_Server_Info.strMacAddress = new String(buffer_strMacAddress).trim();
            Log.d("StreamingServerInfoAck", String.format("%s", stream_Server_Info.strMacAddress));

            byte[] buffer_ip_Public = new byte[16];
            dataInputStream.readFully(buffer_ip_Public);
            stream_Server_Info.strIP_Public = new String(buffer_ip_Public).trim();
            Log.d("StreamingServerInfoAck", String.format("%s", stream_Server_Info.strIP_Public));

            byte[] buffer_ip_Private = new byte[16];
            dataInputStream.readFully(buffer_ip_Private);
            stream_Server_Info.strIP_Private = new String(buffer_ip_Private).trim();
            Log.d("StreamingServerInfoAck", String.format("%s", stream_Server_Info.strIP_Private));

            stream_Server_Info.nPort = dataInputStream.readUnsignedByte();
            stream_Server_Info.nPort += dataInputStream.readUnsignedByte() * 256;


            // One 4-byte buffer is reused for all four room numbers, each converted by
            // Packets.byteToInt in little-endian order before the next read overwrites it.
            byte[] buffer_int = new byte[4];
            dataInputStream.readFully(buffer_int);
            stream_Server_Info.nRoomNumScreen = Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);

            dataInputStream.readFully(buffer_int);
            stream_Server_Info.nRoomNumScreenMini = Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);

            dataInputStream.readFully(buffer_int);
            stream_Server_Info.nRoomNumScreenCenter = Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);

            dataInputStream.readFully(buffer_int);
            stream_Server_Info.nRoomNumControl = Packets.byteToInt(buffer_int, ByteOrder.LITTLE_ENDIAN);

            // Reserved bytes are read only to consume the rest of the body.
            byte[] buffer_Reserved = new byte[5];
            dataInputStream.readFully(buffer_Reserved);

            Log.d("StreamingServerInfoAck", String.format("%d - %d %d %d %d"
                    , stream_Server_Info.nPort
                    , stream_Server_Info.nRoomNumScreen
                    , stream_Server_Info.nRoomNumScreenMini
                    , stream_Server_Info.nRoomNumScreenCenter
                    , stream_Server_Info.nRoomNumControl
            ));

            onProgressUpdateForAsyncTask.onUpdate(nCommand, stream_Server_Info);


        } catch (IOException e) {

        }
    }

    /**
     * Reads a 72-byte server-info record (17 + 20 + 16 + 16 + 3) but keeps only the host name; the
     * other fields are read to consume the body. The name maps to the packet serial as a string,
     * so a repeated host name replaces its earlier serial.
     */
    private void Rcv_User(int nCommand, int nSerial)    //유저 호스트명 + No 추가한다.
    {
        try {
            Log.d("StreamingServerInfoAck", "insert");

            byte[] buffer_strMacAddress = new byte[17];
            dataInputStream.readFully(buffer_strMacAddress);

            byte[] buffer_strHostName = new byte[20];
            dataInputStream.readFully(buffer_strHostName);
            String strHostName = new String(buffer_strHostName, "EUC-KR").trim();

            byte[] buffer_ip_Public = new byte[16];
            dataInputStream.readFully(buffer_ip_Public);

            byte[] buffer_ip_Private = new byte[16];
            dataInputStream.readFully(buffer_ip_Private);

            int nLevel = dataInputStream.readUnsignedByte();
            int int_myArgb_R = dataInputStream.readUnsignedByte();
            int int_myArgb_G = dataInputStream.readUnsignedByte();


            if (MyApplication.getInstance().m_tblUsers.containsKey(strHostName)) {
                MyApplication.getInstance().m_tblUsers.remove(strHostName);
            }
            MyApplication.getInstance().m_tblUsers.put(strHostName, Integer.toString(nSerial));


        } catch (IOException e) {

        }
    }

    /**
     * Reads MAC (17 bytes, discarded), public IP (16), a little-endian port converted by
     * Packets.byteToInt straight from the stream, then two shorts. Serial 1 marks a non-screen
     * channel, any other serial a screen channel.
     */
    private void Rcv_Channel(int nCommand, int nSerial) //채널 서버 정보
    {
        try {
            Log.d("StreamingServerInfoAck", "insert");
            ChannelServer_Info channelServer_Info = new ChannelServer_Info();

            byte[] buffer_strMacAddress = new byte[17];
            dataInputStream.readFully(buffer_strMacAddress);

            byte[] buffer_ip_Public = new byte[16];
            dataInputStream.readFully(buffer_ip_Public);
            channelServer_Info.m_strServerIP = new String(buffer_ip_Public).trim();


            channelServer_Info.m_nServerPort = Packets.byteToInt(dataInputStream, ByteOrder.LITTLE_ENDIAN);

            if (nSerial == 1) {
                channelServer_Info.m_bScreen = false;
            } else {
                channelServer_Info.m_bScreen = true;
            }


            String strLog = String.format("%s:%d - %d", channelServer_Info.m_strServerIP, channelServer_Info.m_nServerPort, nSerial);
            Log.d("StreamingServerInfoAck", strLog);
            // readShort reads big-endian, unlike the little-endian header fields; both values are
            // read only to consume the body.
            int eNationCode = dataInputStream.readShort();
            dataInputStream.readShort();


            onProgressUpdateForAsyncTask.onUpdate(nCommand, channelServer_Info);


        } catch (IOException e) {

        }
    }

    /**
     * Reads a fixed 256-byte EUC-KR notice into the application singleton; nothing goes to the
     * callback, and an IOException is printed.
     */
    private void Rcv_Title() {
        try {
            byte[] buffer_title = new byte[256];
            dataInputStream.readFully(buffer_title);
            MyApplication.getInstance().m_Notice = new String(buffer_title, "EUC-KR").trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every event uses this callback on the thread running run(). The first argument is a command
     * code: Socket_Connect, Socket_DisConnect or the received command. The second is an empty
     * string for connect and disconnect, otherwise the parsed data object.
     */
    public interface OnProgressUpdateForAsyncTask {
        void onUpdate(Object nProgress, Object strProgress);
    }

    /**
     * Listener with connect, message and disconnect callbacks; run() reports through
     * OnProgressUpdateForAsyncTask, not this interface.
     */
    public interface OnSocketEventListener {
        void onSocketConnected();

        void onMessageReceived(int nCommand, Object Body);

        void onDisconnected();
    }
}
