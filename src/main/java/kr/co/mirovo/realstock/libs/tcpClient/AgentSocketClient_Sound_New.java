/*
 * Runs a TCP client for a streaming server. One thread connects, sends a login packet holding the
 * m_strMacAddress string and a room number, then polls the socket for packets and puts MP3 sound
 * and camera bodies into queues held by MyApplication. After login, that thread starts a second
 * thread that drains m_SendData_Queue into outgoing packets and plays queued sound through an
 * AudioTrack. Both threads loop while the shared mRun flag is true, so stopClient or a receive
 * error ends both. Every packet in either direction starts with an 8-byte header of four
 * little-endian 16-bit fields: send serial, command, body length and receive serial.
 */
package kr.co.mirovo.realstock.libs.tcpClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Queue;

import kr.co.mirovo.realstock.data.PacketData;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.libs.MyApplication;

public class AgentSocketClient_Sound_New implements Serializable {
    private String m_strServerIP = "";
    private int m_nPort = 0;
    private InputStream inputStream;
    private DataInputStream dataInputStream;

    private DataOutputStream dataOutputStream;
    private OutputStream outputStream;

    /**
     * Outgoing work for Send_Thread. Each element is cast to PacketData when polled, so anything
     * else added here throws ClassCastException inside that thread.
     */
    public Queue<Object> m_SendData_Queue = new LinkedList<>();
    public Queue<Object> m_ImageData_Queue = new LinkedList<>();


    /**
     * Shared stop flag that both the receive loop and Send_Thread test on every pass. Because it
     * is volatile, a false written by stopClient or by the receive thread is seen by the other
     * thread.
     */
    public volatile boolean mRun = false;
    public Socket m_Socket = null;
    public Context m_Context = null;

    private OnSocketEventListener_Sound onSocketEventListener;

    /**
     * Callbacks run on the receive thread, not the caller's thread. In this class,
     * onSocketConnected is the callback invoked when connecting fails, the socket closes or
     * errors, or a hide or stop command arrives. onMessageReceived reports the login with
     * Packet_Msg_Socket_Connect.
     */
    public interface OnSocketEventListener_Sound {
        void onSocketConnected();
        void onMessageReceived(int nCode,Object body);
        void onDisconnected();
    }

    /**
     * Only stores the endpoint and listener and sets mRun. No connection is made until SocketStart
     * or run is called.
     */
    public AgentSocketClient_Sound_New(String strServerIP,int nPort, OnSocketEventListener_Sound onSocketEventListener) {
        this.m_strServerIP = strServerIP;
        this.m_nPort = nPort;
        this.onSocketEventListener = onSocketEventListener;
        mRun = true;
    }

    /**
     * Turns one queued PacketData into bytes on the socket. Camera requests ignore m_SendData and
     * send an empty-body packet, chat sends m_SendData.toString(), and any other command is
     * dropped without sending. It writes through dataOutputStream, so it works only after run's
     * thread has opened the streams.
     */
    public void Send_Message(PacketData SendPacketData){
        switch (SendPacketData.m_nCommand){
            case Packets.PACKET_MSG_Cam_data :
                Send_Camera();
                break;
            case Packets.PACKET_MSG_Chatting :
                Log.e("AgentSocketClient", "send_message insert");
                Send_Chatting(SendPacketData.m_nCommand,SendPacketData.m_SendData.toString());
                break;

            default :

                break;
        }
    }


    /**
     * 스트리밍 서버 접속 후
     * 가입된 채팅방에 채팅 서버 접속
     * @param nCommand
     * @param Body
     */
    private void Send_Streaming_Server_Connect_OK(int nCommand,Object Body){
        try {
            // The header has a zero send serial, the command as low byte then high byte, a
            // declared body length of 16 and a receive serial of 1. For a command of 300, the two
            // command bytes are 300 % 256 = 44 and 300 / 256 = 1.
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);                    // 송신 거래 일련번호 2byte
            dataOutputStream.writeByte(nCommand % 256);
            dataOutputStream.writeByte(nCommand / 256);
            dataOutputStream.writeByte(16);
            dataOutputStream.writeByte(0);                    // body 길이2byte
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(0);// 수신 거래 일련번호 2byte

            // The string is encoded with the platform default charset and zero-padded to a 12-byte
            // field, and the room number follows it.
            String strMacAddress = MyApplication.getInstance().m_strMacAddress;
            byte[] arrStrMacAddress = strMacAddress.getBytes();
            dataOutputStream.write(arrStrMacAddress, 0, arrStrMacAddress.length);
            for (int i = 0; i < 12-arrStrMacAddress.length; i++) {
                dataOutputStream.writeByte(0);
            }
            // Body is the connect code from MyApplication. A value that is not a decimal integer
            // makes parseInt throw NumberFormatException, which the IOException handler below does
            // not catch.
            int nRoomNumber = Integer.parseInt(Body.toString());

            byte[] arrBuffer = Packets.intTobyte(nRoomNumber, ByteOrder.LITTLE_ENDIAN);
            dataOutputStream.write(arrBuffer, 0, arrBuffer.length);
            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 채팅 메세지 전송
     * @param nCommand
     * @param strMsg
     */
    public void Send_Chatting(int nCommand,String strMsg){

        try {
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);                    // 송신 거래 일련번호 2byte
            dataOutputStream.writeByte(nCommand % 256);
            dataOutputStream.writeByte(nCommand / 256);
            // Body length bytes 0 and 1 declare 0 + 1 * 256 = 256 bytes, the fixed chat field
            // filled below.
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(1);                    // body 길이2byte
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);                                     // 수신 거래 일련번호 2byte

            // EUC-KR uses two bytes per Hangul syllable, so the 256-byte field holds at most 128
            // Korean syllables.
            byte[] arrBuffer = strMsg.getBytes("EUC-KR");
            dataOutputStream.write(arrBuffer, 0, Math.min(arrBuffer.length, 256));

            int nMsgLength = 256;
            // This zero-pads the message to 256 bytes. A message longer than 256 bytes is cut at
            // 256 bytes, so the body always matches the declared length.
            for (int i = 0; i < nMsgLength-arrBuffer.length; i++) {
                dataOutputStream.writeByte(0);
            }

            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends a header-only request. Command bytes 177 and 7 give 7 * 256 + 177 = 1969, and the body
     * length is 0, so nothing follows the 8 header bytes.
     */
    public void Send_Camera(){
        try {
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);                    // 송신 거래 일련번호 2byte
            dataOutputStream.writeByte(177);
            dataOutputStream.writeByte(7);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);                    // body 길이2byte
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);                                     // 수신 거래 일련번호 2byte

            dataOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps run so callers need not handle IOException. run returns as soon as its thread is
     * started, so connection errors reach the caller through the listener, not through this
     * method.
     */
    public void SocketStart(){
        try {
            run();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 데이터 전송하는 쓰레드
     *
     * */
    public void Send_Thread(){


        // Runs until mRun becomes false. Each pass handles at most one outgoing packet and one
        // sound chunk, then sleeps 50 ms. It must start only after the output stream exists, which
        // run ensures by calling it after login.
        new Thread(new Runnable() {
            private int samplerate;

            @Override
            public void run() {

                // 샘플레이트 설정
                samplerate = 11050;

                // Sound chunks are written as 16-bit mono PCM at 11050 Hz into a track sized at
                // the platform minimum buffer for that format. In MODE_STREAM, audio plays as it
                // is written.
                int nPlayBuffSize = AudioTrack.getMinBufferSize(samplerate,AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, nPlayBuffSize, AudioTrack.MODE_STREAM);
                audioTrack.play();


                while(mRun) {
                    // Only one packet is sent per 50 ms pass, so a burst of queued messages drains
                    // at about 20 per second.
                    if(!m_SendData_Queue.isEmpty()){
                        PacketData SendPacketData = (PacketData) m_SendData_Queue.poll();
                        Send_Message(SendPacketData);
                    }
                    // Playback waits until 15 chunks are buffered, then plays one chunk per pass.
                    // If 20 or more remain afterward, five are dropped so the queue cannot keep
                    // growing. For example, 22 queued chunks become 21 after playing and 16 after
                    // the drop.
                    if(!MyApplication.getInstance().m_SoundData_Queue.isEmpty() && MyApplication.getInstance().m_SoundData_Queue.size()>=15){
                        try {
                            byte[] buffer_sound = (byte[]) MyApplication.getInstance().m_SoundData_Queue.poll();
                            if(buffer_sound != null){
                                audioTrack.write(buffer_sound, 0, buffer_sound.length);
                            }

                            if(MyApplication.getInstance().m_SoundData_Queue.size()>=20){
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any exception during playback, such as a queued element that is not
                            // a byte[], is only logged, so the loop keeps running.
                            Log.d("Sound", String.format("Play Exception : %s", ex.getMessage()));
                        }
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only after mRun turns false. This thread creates, plays, stops and
                // releases the AudioTrack, so no other code touches it.
                audioTrack.stop();
                audioTrack.release();

            }
        }).start();

    }

    /**
     * This starts the connect-and-receive thread, which closes the socket itself when its loop ends.
     */
    public void run() throws IOException {
        // Without this reset, the receive loop would exit at once if an earlier stopClient had
        // cleared the flag.
        mRun = true;
        new Thread(new Runnable() {
            public void run() {
                // Makes two connect attempts, each on a new Socket with a 3000 ms timeout, so a
                // dead server is reported after at most about 6 seconds of waiting.
                boolean bConnect = IsSocketConnectCheck(m_strServerIP,m_nPort);
                if(bConnect == false)
                {
                    bConnect = IsSocketConnectCheck(m_strServerIP,m_nPort);
                }
                if(bConnect) {
                    try {
                        //서버와 접속후 inputstream 과 outputstream 받아옴.
                        System.out.println("socket is " + m_Socket);
                        // Sets a 40000-byte receive buffer and wraps the input in a
                        // BufferedInputStream. The loop below checks available() on this stream
                        // before reading, so its reads do not wait for data.
                        m_Socket.setReceiveBufferSize(40000);

                        inputStream = new BufferedInputStream(m_Socket.getInputStream());
                        System.out.println("inputStream is " + inputStream);
                        dataInputStream = new DataInputStream(inputStream);

                        outputStream = m_Socket.getOutputStream();
                        System.out.println("ouputStream is : " + outputStream);
                        dataOutputStream = new DataOutputStream(outputStream);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        // A failure while opening the streams is reported through
                        // onSocketConnected and ends the thread without entering the receive loop.
                        onSocketEventListener.onSocketConnected();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        onSocketEventListener.onSocketConnected();
                        return;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The login packet carries the connect code as the room number. The listener
                    // is then told about the connection with that same code.
                    Send_Streaming_Server_Connect_OK(Packets.PACKET_MSG_Streaming_Server_Connect_OK, MyApplication.getInstance().m_strConnectCode);

                    onSocketEventListener.onMessageReceived(Packets.Packet_Msg_Socket_Connect,MyApplication.getInstance().m_strConnectCode);
                    // Send_Thread starts only now, after dataOutputStream exists and the login has
                    // been written, so queued packets never go out before the login.
                    Send_Thread();

                    // Receive state machine: bHeader means an 8-byte header has been parsed and
                    // its body is awaited. nCommand, nBodyLen and nSerial hold that header's
                    // fields until the packet is dispatched.
                    boolean bHeader = false;
                    int nCommand = 0;
                    int nBodyLen = 0;
                    int nSerial = 0;
                    boolean bComplete = false;
                    int nNowLen = 0;
                    while (mRun) {
                        try {
                            if (m_Socket != null && m_Socket.isConnected()) {
                                // An EOFException is thrown here so the shared IOException handler
                                // below closes the socket and stops both threads.
                                if (Packets.IsSocketClosedCheck(m_Socket, inputStream)) {
                                    throw new EOFException("sound channel closed the connection");
                                }

                                if (bHeader == false) {
                                    // The header is parsed only once all 8 bytes are buffered, so
                                    // none of these reads has to wait. Fields are little-endian;
                                    // for example, bytes 0x10 and 0x02 give 16 + 2 * 256 = 528.
                                    if (dataInputStream.available() >= 8) {
                                        // The first two bytes are the sender's serial, read only
                                        // to skip past them.
                                        int nZero = dataInputStream.readUnsignedShort();
                                        nCommand = dataInputStream.readUnsignedByte();
                                        nCommand += dataInputStream.readUnsignedByte() * 256;
                                        nBodyLen= dataInputStream.readUnsignedByte();
                                        nBodyLen += dataInputStream.readUnsignedByte()*256;
                                        nSerial= dataInputStream.readUnsignedByte();
                                        nSerial += dataInputStream.readUnsignedByte() * 256;
                                        bHeader = true;
                                        bComplete = false;
                                        nNowLen = 0;
                                    }
                                }

                                if (bHeader == true) {
                                    if (bComplete == false) {
                                        // The body counts as complete once available() reaches
                                        // nBodyLen. Until then the pass ends and the loop retries
                                        // after its 5 ms sleep, while nNowLen only accumulates the
                                        // counts seen.
                                        int nLen = dataInputStream.available();
                                        if (nLen < nBodyLen) {
                                            nNowLen += nLen;
                                        } else {
                                            bComplete = true;
                                        }
                                    }

                                    if (bComplete == true) {
                                        // State is reset before dispatch, so the next pass looks
                                        // for a fresh header whatever the handler does.
                                        bHeader = false;
                                        bComplete = false;
                                        nNowLen = 0;

                                        switch (nCommand) {
                                            // Hide and stop commands notify the listener through
                                            // onSocketConnected without reading any body bytes.
                                            case Packets.PACKET_MSG_Broad_Hide:
                                            case Packets.PACKET_MSG_Broad_Stop:
                                                onSocketEventListener.onSocketConnected();
                                                break;

                                            // The body is read even though Rcv_Sound does nothing
                                            // with it, so the stream stays aligned on the next
                                            // header.
                                            case Packets.PACKET_MSG_SOUND_SC:
                                                if(nBodyLen > 0) {
                                                    byte[] buffer_sound = new byte[nBodyLen];
                                                    dataInputStream.read(buffer_sound, 0, buffer_sound.length);
                                                    {
                                                        Rcv_Sound(buffer_sound);
                                                    }
                                                }
                                                break;
                                            // MP3 bodies go to MyApplication's sound queue, where
                                            // Send_Thread plays them once 15 have gathered.
                                            case Packets.PACKET_MSG_SOUND_MP3_SC:
                                                if(nBodyLen > 0) {
                                                    byte[] buffer_sound = new byte[nBodyLen];
                                                    dataInputStream.read(buffer_sound, 0, buffer_sound.length);
                                                    {
                                                        Rcv_Sound_Mp3(buffer_sound);
                                                    }
                                                }
                                                break;

                                            // Camera bodies are decoded to a Bitmap and, when
                                            // decoding succeeds, queued on MyApplication's camera
                                            // queue.
                                            case Packets.PACKET_MSG_Cam_data:
                                                if(nBodyLen > 0) {
                                                    byte[] buffer_camera = new byte[nBodyLen];
                                                    dataInputStream.read(buffer_camera, 0, buffer_camera.length);
                                                    {
                                                        Rcv_CameraData(buffer_camera);
                                                    }
                                                }
                                                break;
                                            default:
                                            {
                                                // Unknown commands are logged, and their body is
                                                // read and discarded, which keeps the next header
                                                // aligned.
                                                Log.d("Agent Sound", String.format("Command : %d , Body : %d",nCommand,nBodyLen));
                                                if(nBodyLen > 0)
                                                {
                                                    if(dataInputStream.available() >= nBodyLen) {
                                                        byte[] buffer_sound = new byte[nBodyLen];
                                                        dataInputStream.read(buffer_sound, 0, buffer_sound.length);
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        nCommand = 0;
                                    }
                                }


                                try {
                                    // The 5 ms pause keeps this polling loop from spinning while
                                    // no bytes are available.
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                // While the socket reports not connected, the listener is notified
                                // on each pass, and the loop keeps running until mRun is cleared.
                                onSocketEventListener.onSocketConnected();
                            }
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            // Any IOException, including the EOFException above, clears mRun,
                            // which also ends Send_Thread. The socket is then closed and dropped
                            // and the listener notified.
                            mRun = false;
                                try {
                                    if (m_Socket != null) m_Socket.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                m_Socket = null;
                            onSocketEventListener.onSocketConnected();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mRun = false;
                            try {
                                if (m_Socket != null) m_Socket.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            m_Socket = null;
                            onSocketEventListener.onSocketConnected();
                        }
                    }

                    // Closes the socket if it is still open when the loop ends because stopClient
                    // cleared mRun.
                    if (m_Socket != null && m_Socket.isConnected()) {
                        try {
                            m_Socket.close();
                            m_Socket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    // Both connect attempts failed, so the listener is notified and no streams or
                    // threads are created.
                    onSocketEventListener.onSocketConnected();
                }
                // Leaves the flag false on every exit that reaches here, including the
                // failed-connect path.
                mRun = false;
            }

        }).start();
    }



    /**
     * Reads a fixed 20-byte field with readFully, which waits until all 20 bytes arrive or throws
     * EOFException at end of stream. It trims the text decoded with the default charset, and an
     * IOException is ignored.
     */
    private void Rcv_Auth(int nCommand) {
        try {
            Log.d("Rcv_Auth", String.format("insert"));
            byte[] buffer_mempwd = new byte[20];
            dataInputStream.readFully(buffer_mempwd);

            String strPwd = new String(buffer_mempwd).trim();
        } catch (IOException e) {

        }

    }

    private void Rcv_Sound(byte[] buffer){
    }
    /**
     * Queues the array without copying it. Each packet's bytes are read into a freshly allocated
     * array, so the receive loop never overwrites a queued buffer.
     */
    private void Rcv_Sound_Mp3(byte[] buffer){
        {
            MyApplication.getInstance().m_SoundData_Queue.add(buffer);
        }
    }

    private void Rcv_CameraData(byte[] buffer_camera){
        {
            Log.d("Agent Camera", String.format("Rcv_CameraData : %d",buffer_camera.length));
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a corrupt
            // frame is dropped rather than queued.
            Bitmap bitImage = BitmapFactory.decodeByteArray(buffer_camera,0, buffer_camera.length);
            if(bitImage != null) {
                MyApplication.getInstance().m_CameraData_Queue.add(bitImage);
            }
        }
    }

    /**
     * Each call replaces m_Socket with a new Socket and waits at most 3000 ms to connect. Any
     * IOException, including an unknown host, yields false and leaves m_Socket holding the
     * unconnected socket.
     */
    private boolean IsSocketConnectCheck(String strIP,int nPort){
        boolean bResult = false;
        try {
            SocketAddress socketAddress = new InetSocketAddress(strIP, nPort);
            m_Socket = new Socket();
            m_Socket.connect(socketAddress, 3000);
            bResult = true;
            System.out.printf("AgentSocketClient Screeb Connect OK : %s:%d",strIP,nPort);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Clearing mRun ends both the receive loop and Send_Thread on their next pass. Closing the
     * socket makes socket stream calls in progress fail with IOException. synchronized only orders
     * calls to stopClient itself.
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
}
