/*
 * Runs a TCP client that connects to a server, sends a handshake, then polls the socket for framed
 * messages and passes their contents on. Every frame starts with an 8-byte header: two bytes the
 * client does not interpret, a 16-bit little-endian command, a 16-bit little-endian body length
 * and a 16-bit serial. The run method owns the connection and streams and must be called before
 * any Send method, because those methods write to the stream that run creates. Camera frames
 * become Bitmaps and MP3 sound frames stay raw bytes, and both go into queues on the application
 * singleton. Connection state is reported through the progress callback, and stopClient ends the
 * loop from another thread.
 */
package kr.co.mirovo.realstock.libs.tcpClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

@SuppressWarnings("ALL")
public class AgentSocketClient_Sound implements Serializable
{
	/**
	 * run passes Packet_Msg_Socket_Connect with the connect code, or Packet_Msg_Socket_DisConnect
	 * with an empty string, as the two arguments.
	 */
	public interface OnProgressUpdateForAsyncTask_Sound {
		void onUpdate(Object progress, Object result);
	}

	public interface OnSocketEventListener_Sound {
		void onSocketConnected();
		void onMessageReceived(int command, Object calldata);
		void onDisconnected();
	}


	/**
	 * This callback receives every connect and disconnect report that run makes.
	 */
	private OnProgressUpdateForAsyncTask_Sound onProgressUpdateForAsyncTask;

	/**
	 * These stream fields stay null until run has connected the socket.
	 */
	private InputStream inputStream;
	private DataInputStream dataInputStream;

	private OutputStream outputStream;
	private DataOutputStream dataOutputStream;

	private String m_strServerIP = "";
	private int m_nPort = 0;

	public Queue<Object> m_SendData_Queue = new LinkedList<Object>();
	public Queue<Object> m_ImageData_Queue = new LinkedList<Object>();

	/**
	 * The field is volatile so that when stopClient clears it on another thread, run's receive
	 * loop sees the change.
	 */
	public volatile boolean mRun = false;

	// 생성자
	public AgentSocketClient_Sound(String strServerIP, int nPort,
								   OnProgressUpdateForAsyncTask_Sound onProgressUpdateForAsyncTask)
	{
		m_strServerIP = strServerIP;
		m_nPort = nPort;
		//Activity Thread -> AsyncTask와 Queue 매개 역할
		this.onProgressUpdateForAsyncTask = onProgressUpdateForAsyncTask;
		mRun = true;
	}



	// 서버에 요청 보내는곳
	public void Send_Message(PacketData SendPacketData)
	{
		// Only chatting and camera commands are sent; any other command is dropped without notice.
		switch(SendPacketData.m_nCommand) {
			case Packets.PACKET_MSG_Chatting :
				Log.e("AgentSocketClient", "send_message insert");
				Send_Chatting(SendPacketData.m_nCommand, SendPacketData.m_SendData.toString());
				break;
			case Packets.PACKET_MSG_Cam_data :
				Send_Camera();
				break;
		}
	}

	/**
	 * The handshake frame is the header followed by a 16-byte body: a 12-byte MAC field and a
	 * 4-byte connect code. This is why the length bytes are 0x10 then 0x00.
	 */
	private void Send_Streaming_Server_Connect_OK(int cmd, Object data)
	{
		try
		{
			dataOutputStream.writeByte(0x00);
			dataOutputStream.writeByte(0x00);

			// The command is written low byte first; for example, cmd 300 is written as 44 then 1.
			dataOutputStream.writeByte((cmd % 256));
			dataOutputStream.writeByte((cmd / 256));

			dataOutputStream.writeByte((0x10));
			dataOutputStream.writeByte((0x00));

			dataOutputStream.writeByte((0x01));
			dataOutputStream.writeByte((0x00));

			// The MAC string's bytes are padded with zeros up to 12; if the string is 12 bytes or
			// longer, no padding is added.
			String strAddr = MyApplication.getInstance().m_strMacAddress;
			byte[] mac_address = strAddr.getBytes();
			dataOutputStream.write(mac_address, 0, mac_address.length);
			for(int i=0; i<12 - mac_address.length; i++)
				dataOutputStream.writeByte(0x00);

			// A connect code that is not numeric throws NumberFormatException, and the IOException
			// handler below does not catch it.
			int rnumber = Integer.parseInt(data.toString());
			byte[] bConnectCode = Packets.intTobyte(rnumber, ByteOrder.LITTLE_ENDIAN);
			dataOutputStream.write(bConnectCode, 0, bConnectCode.length);

			dataOutputStream.flush();

		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	//소켓 서버에 메시지를 보내기 위한 메소드
	public void Send_Chatting(int cmd, String strMsg){
		try {
			dataOutputStream.writeByte(0x00);
			dataOutputStream.writeByte(0x00);

			dataOutputStream.writeByte( (cmd % 256));
			dataOutputStream.writeByte( (cmd / 256));

			// The length field is 0x0100 = 256, which matches the fixed message field written
			// below.
			dataOutputStream.writeByte((0x00));
			dataOutputStream.writeByte((0x01));

			dataOutputStream.writeByte((0x00));
			dataOutputStream.writeByte((0x00));

			// In EUC-KR a Korean character takes two bytes, so 128 such characters fill the field.
			byte[] chatting = strMsg.getBytes("EUC-KR");
			dataOutputStream.write(chatting, 0, Math.min(chatting.length, 256));
			// Message field is fixed at 256 bytes of EUC-KR text, zero padded. Text over 256 bytes
			// is cut at 256 bytes.
			for(int i=0; i<256 - chatting.length; i++)
				dataOutputStream.writeByte(0x00);

			dataOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera request is a header-only frame: its command bytes are fixed at 0xB1 then 0x07 and
	 * its body length is zero.
	 */
	public void Send_Camera(){
		try {
			dataOutputStream.writeByte(0x00);
			dataOutputStream.writeByte(0x00);

			dataOutputStream.writeByte( (0xB1));
			dataOutputStream.writeByte( (0x07));

			dataOutputStream.writeByte((0x00));
			dataOutputStream.writeByte((0x00));

			dataOutputStream.writeByte((0x00));
			dataOutputStream.writeByte((0x00));

			dataOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * run blocks until the loop ends. It tries to connect up to twice, opens the streams, sends
	 * the handshake, reports the connection, then polls for frames.
	 */
	public void run() throws IOException
	{
		mRun = true;

		// 연결 확인 테스트
		boolean bConnect = IsSocketConnectCheck(m_strServerIP, m_nPort);
        // Each attempt replaces m_Socket with a new Socket.
        if(bConnect == false) bConnect = IsSocketConnectCheck(m_strServerIP, m_nPort);

		if(bConnect){

			try {
				System.out.println("socket is " + m_Socket);
				m_Socket.setReceiveBufferSize(40000);

				inputStream = new BufferedInputStream(m_Socket.getInputStream());
				System.out.println("inputStream is " + inputStream);
				dataInputStream = new DataInputStream(inputStream);

				outputStream = m_Socket.getOutputStream();
				System.out.println("ouputStream is : " + outputStream);
				dataOutputStream = new DataOutputStream(outputStream);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				// If stream setup fails, the failure is reported and the handshake below is not sent.
				onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				return;
			} catch (IOException e) {
				e.printStackTrace();
				onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				return;
			}


			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException ie)
			{
				ie.printStackTrace();
			}

			Send_Streaming_Server_Connect_OK(Packets.PACKET_MSG_Streaming_Server_Connect_OK, MyApplication.getInstance().m_strConnectCode);
            // Errors while writing the handshake are only printed, so the connection is still
            // reported afterwards.
            onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_Connect, MyApplication.getInstance().m_strConnectCode);

			// bHeader means a header has been parsed and its body is pending; bBody means the body
			// is fully buffered and ready to dispatch.
			boolean bHeader = false;
			boolean bBody = false;

			int nCommandCode = 0;
			int nRecvLen = 0;
			int nNowLen = 0;

			// 서버에서 보낸 데이터 수신 하는 부분
			while(mRun) {
				try
				{
					if (m_Socket != null && m_Socket.isConnected()) {
						// If the check reports the connection as closed, the EOFException goes to
						// the IOException handler, which ends the loop.
						if (Packets.IsSocketClosedCheck(m_Socket, inputStream)) {
							throw new EOFException("sound channel closed the connection");
						}
						if(!bHeader)
						{
							// The header is parsed only once all 8 bytes are buffered, so a
							// partial header waits for a later pass.
							if (dataInputStream.available() >= 8) {
								dataInputStream.readUnsignedShort(); // dir( ), UcEtx

								// 하위, 상위
								nCommandCode = dataInputStream.readUnsignedByte(); // UiCommandCode
								// For example, bytes 0xB1 then 0x07 give 177 + 7*256 = 1969.
								nCommandCode += dataInputStream.readUnsignedByte() * 256;

								nRecvLen = dataInputStream.readUnsignedByte();
								nRecvLen += dataInputStream.readUnsignedByte() * 256;

								dataInputStream.readUnsignedShort(); // Serial

								bHeader = true;
								bBody = false;
								nNowLen = 0;
							}
						}

						// byte 읽기
						if(bHeader)
						{
							if(!bBody)
							{
								// The body stays pending until the buffered count reaches the
								// announced length. A zero-length body passes on the first check.
								int nReadLen = dataInputStream.available();

								if (nReadLen < nRecvLen) {
									nNowLen +=nReadLen;
								}
								else
								{
									bBody = true;
								}
							}

							if(bBody)
							{
								// The state is reset before dispatch so that the next pass looks
								// for a new header.
								bHeader = false;
								bBody = false;
								nNowLen = 0; //Body가 없을 경우 딜레이 없이 통과해야한다.

								switch (nCommandCode) {
									case Packets.PACKET_MSG_Cam_data :
										if(nRecvLen > 0) {
											byte[] buffer_camera = new byte[nRecvLen];
											dataInputStream.read(buffer_camera, 0, buffer_camera.length);
											Rcv_CameraData(buffer_camera);
										}
										break;
									case Packets.PACKET_MSG_Broad_Hide:
									case Packets.PACKET_MSG_Broad_Stop:
										// Hide and stop are reported as a disconnect, but the loop
										// keeps running until mRun is cleared or an error occurs.
										onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
										break;
									case Packets.PACKET_MSG_SOUND_SC :
										if(nRecvLen > 0) {
											byte[] buffer_sound = new byte[nRecvLen];
											dataInputStream.read(buffer_sound, 0, buffer_sound.length);
											Rcv_Sound(buffer_sound);
										}
										break;

									case Packets.PACKET_MSG_SOUND_MP3_SC :
										if(nRecvLen > 0) {
											byte[] buffer_sound = new byte[nRecvLen];
											dataInputStream.read(buffer_sound, 0, buffer_sound.length);
											Rcv_Sound_Mp3(buffer_sound);
										}
										break;
									// For an unknown command, the body is read and thrown away
									// only when it is fully buffered.
									default:
                                        Log.d("Agent Sound", String.format("Command : %d , Body : %d", nCommandCode, nRecvLen));
										if(nRecvLen > 0 && dataInputStream.available() >= nRecvLen)
										{
											byte[] buffer = new byte[nRecvLen];
											dataInputStream.read(buffer, 0, buffer.length);
										}
										break;
								}

								nCommandCode = 0;
							}
						}

						try {
							// The 5 ms pause on each pass keeps the polling loop from spinning
							// continuously.
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						// While the socket is missing or unconnected, a disconnect is reported on
						// every pass; mRun is not changed here.
						onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
					}
				} // end try

				catch (UnknownHostException e) {
					e.printStackTrace();
					// Clears mRun and closes and nulls the socket, so the loop ends after this pass.
					mRun = false;
					if (m_Socket != null) m_Socket.close();
					m_Socket = null;
					onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				} catch (IOException e) {

					e.printStackTrace();
					// If close throws here, the IOException leaves run through its throws clause.
					mRun = false;
					if (m_Socket != null) m_Socket.close();
					m_Socket = null;
					onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				}

			} // 메인 While End


			// This runs when the loop ends because mRun was cleared.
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
			// Both connection attempts failed.
			onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
		}
	}


	private void Rcv_Auth(int size)
	{
		try {
			Log.d("Rcv_Auth", "insert");
			byte[] buffer_mempwd = new byte[20];
			dataInputStream.readFully(buffer_mempwd);
			String nSendRcv_str = new String(buffer_mempwd).trim();
		} catch(IOException ie) {

		}
	}

	private void Rcv_Sound(byte[] buffer_sound)
	{

	}

	private void Rcv_Sound_Mp3(byte[] buffer_sound)
	{
		// The MP3 bytes are queued unchanged for a consumer elsewhere in the application.
		MyApplication.getInstance().m_SoundData_Queue.add(buffer_sound);
	}

	private void Rcv_CameraData(byte[] buffer_camera)
	{
		Log.d("Agent Camera", String.format("Rcv_CameraData : %d", buffer_camera.length));
		// decodeByteArray returns null for data it cannot decode, so such frames are dropped.
		Bitmap cBitmap = BitmapFactory.decodeByteArray(buffer_camera, 0, buffer_camera.length);

		if(cBitmap != null) {
			MyApplication.getInstance().m_CameraData_Queue.add(cBitmap);
		}
	}

	/**
	 * Each call creates a new Socket and stores it in m_Socket before connecting with a 3000 ms
	 * timeout. On failure it returns false and leaves the unconnected socket in the field.
	 */
	private boolean IsSocketConnectCheck(String strIP,int nport){

		boolean bResult = false;
		try {
			SocketAddress socketAddress = new InetSocketAddress(strIP, nport);
			m_Socket = new Socket();
			m_Socket.connect(socketAddress, 3000);
			System.out.printf("AgentSocketClient Screeb Connect OK : %s:%d", strIP, nport);
			bResult = true;
		}
		catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}


	public Socket m_Socket = null;
	public Context m_Context = null;
	/**
	 * Clearing mRun ends run's loop after its current pass. Closing the socket can make that
	 * pass's stream calls throw IOException, which the loop also handles as a disconnect.
	 */
	public synchronized void stopClient()
	{
		mRun = false;

		if (m_Socket != null)
		{
			try {
				m_Socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_Socket = null;
		}
	}



}
