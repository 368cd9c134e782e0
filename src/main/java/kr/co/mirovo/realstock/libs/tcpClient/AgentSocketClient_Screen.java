/*
 * Keeps one TCP connection to a screen-streaming server and turns its image packets into bitmaps.
 * run() connects with up to two attempts, sends a 16-byte identification packet with the device
 * identifier and room number, then polls the socket for packets that each start with an 8-byte
 * header. Image info packets open a DrawImage buffer per image number in m_tblDrawImage, and image
 * data packets fill it at given offsets. A finished buffer is split into sub-images, decoded, and
 * queued on the application's image queue, while connection status goes to the
 * OnProgressUpdateForAsyncTask_Screen callback. The Send_* methods write to dataOutputStream,
 * which run() creates only after connecting, so calling them earlier throws a
 * NullPointerException.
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
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

import kr.co.mirovo.realstock.data.DrawBitmap;
import kr.co.mirovo.realstock.data.DrawBitmap_Queue;
import kr.co.mirovo.realstock.data.DrawImage;
import kr.co.mirovo.realstock.data.PacketData;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.libs.MyApplication;

// 연결정 서버 통신 담당
public class AgentSocketClient_Screen implements Serializable {
	
	private String  	m_strServerIP = "";
	private int     	m_nPort = 0;
	
	public Queue<Object> m_SendData_Queue = new LinkedList<>();
	/**
	 * Volatile so that stopClient() on another thread is seen by the receive loop, which checks
	 * this flag once per pass.
	 */
	public volatile boolean mRun = false;
	private  DataInputStream dataInputStream;
	private DataOutputStream dataOutputStream;
	private OnProgressUpdateForAsyncTask_Screen onProgressUpdateForAsyncTask =	null;
	
	private InputStream inputStream;
	private OutputStream outputStream;
	
	public Socket m_Socket = null;
	
	public Context m_Context = null;
	
	/**
	 * Holds images still being assembled between their info packet and their data packets, keyed
	 * by the image number as a decimal string.
	 */
	private Hashtable<String, DrawImage> m_tblDrawImage = new Hashtable<>();
	
	/**
	 * Milliseconds slept after each polling pass of the receive loop; the default of 0 makes the
	 * loop poll available() without a real pause.
	 */
	public int m_nThread_Sleep = 0;
	
	/**
	 * Only stores the settings; no connection is made until run() is called.
	 */
	public AgentSocketClient_Screen(String strServerIP, int nPort, OnProgressUpdateForAsyncTask_Screen onProgressUpdateForAsyncTask)
	{
		m_strServerIP = strServerIP;
		m_nPort = nPort;
		this.onProgressUpdateForAsyncTask   =   onProgressUpdateForAsyncTask;
		
		mRun = true;
	}
	
	/**
	 * Four commands send a header-only packet whose serial field carries the integer parsed from
	 * m_SendData; a non-numeric value throws NumberFormatException. Chatting sends a fixed
	 * 256-byte text body. Any other command is ignored.
	 */
	public void Send_Message(PacketData SendPacketData) {
		
		switch(SendPacketData.m_nCommand)
		{
			case Packets.PACKET_MSG_MaxSpeed_Extend:
			case Packets.PACKET_MSG_Broad_Show:
			case Packets.PACKET_MSG_Mouse_off:
			case Packets.PACKET_MSG_Black_on:
				Send_Message(SendPacketData.m_nCommand, Integer.parseInt(SendPacketData.m_SendData.toString()));
				break;
			case Packets.PACKET_MSG_Chatting:
				Log.e("AgentSocketClient","send_message insert");
				Send_Chatting(SendPacketData.m_nCommand, SendPacketData.m_SendData.toString());
				break;
		}
	}
	
	/**
	 * Writes the 8-byte header used by every packet: two zero bytes, then command, body length and
	 * serial as 16-bit values with the low byte first. For example, command 300 is written as 44,
	 * 1, since 300 % 256 = 44 and 300 / 256 = 1. Values must lie in 0..65535 to fit two bytes.
	 */
	private void Send_Message(int nCommand, int nSerial) {
		// Send the byte buffer to the server
		try {
			//0-0 2byte
			dataOutputStream.writeByte(0x00);
			dataOutputStream.writeByte(0x00);
			
			//Header Command
			dataOutputStream.writeByte(nCommand % 256);
			dataOutputStream.writeByte(nCommand / 256);
			
			//Header Body length
			dataOutputStream.writeByte(0); //0000
			dataOutputStream.writeByte(0);
			
			//Header Send serial
			dataOutputStream.writeByte(nSerial % 256);
			dataOutputStream.writeByte(nSerial / 256);
			
			dataOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the handshake: the header declares a 16-byte body (0x10, 0x00) and a fixed serial of
	 * 1. The body is a 12-byte identification field followed by a 4-byte room number.
	 */
	private void Send_Streaming_Server_Connect_OK(int nCommand, Object Body) {
		// Send the byte buffer to the server
		try {
			//0-0 2byte
			dataOutputStream.writeByte(0x00);
			dataOutputStream.writeByte(0x00);
			
			//Header Command
			dataOutputStream.writeByte(nCommand % 256);
			dataOutputStream.writeByte(nCommand / 256);
			
			//Header Body length
			dataOutputStream.writeByte(0x10);//0016
			dataOutputStream.writeByte(0x00);
			
			//Header Send serial
			dataOutputStream.writeByte(0x01);
			dataOutputStream.writeByte(0x00);
			
			//Identification
			String strMacAddress = MyApplication.getInstance().m_strMacAddress;
			// Uses the platform default charset. The loop below zero-pads the identifier up to 12
			// bytes, so a 5-byte identifier gets 7 zero bytes.
			byte[] arrStrMacAddress = strMacAddress.getBytes();
			dataOutputStream.write(arrStrMacAddress, 0, arrStrMacAddress.length);
			
			//send 16(Identification(12byte)+channel num(4byte)) total
			for(int i = 0; i < 12 - arrStrMacAddress.length; i++)
				dataOutputStream.writeByte(0);
			
			//Send Room Number
			int nRoomNumber = Integer.parseInt(Body.toString());
			// Body must be a decimal room number in string form. It goes out as four bytes with
			// the low byte first, completing the 16 bytes that the header declared.
			byte[] arrBuffer = Packets.intTobyte(nRoomNumber, ByteOrder.LITTLE_ENDIAN);
			dataOutputStream.write(arrBuffer, 0, arrBuffer.length);
			
			dataOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a chat message as a fixed 256-byte body, encoded as EUC-KR and zero-padded.
	 */
	public void Send_Chatting(int nCommand, String strMsg) {
		// Send the byte buffer to the server
		try {
			//0-0 2byte
			dataOutputStream.writeByte(0x00);
			dataOutputStream.writeByte(0x00);
			
			//Header Command
			dataOutputStream.writeByte(nCommand % 256);
			dataOutputStream.writeByte(nCommand / 256);
			
			//Header Body length
			dataOutputStream.writeByte(0x00);//0001
			// Low byte 0x00 and high byte 0x01 give a body length of 256, which matches the padded
			// message size.
			dataOutputStream.writeByte(0x01);
			
			//Header Send serial
			dataOutputStream.writeByte(0x00);
			dataOutputStream.writeByte(0x00);
			
			byte[] arrBuffer = strMsg.getBytes("EUC-KR");

			// Text longer than 256 encoded bytes is cut at 256. In that case the padding loop
			// below writes nothing, so the body stays 256 bytes.
			dataOutputStream.write(arrBuffer, 0, Math.min(arrBuffer.length, 256));
		
			//최대 256버퍼 내에서 전송한다.
			for(int i=0; i<256-arrBuffer.length; i++) {
				dataOutputStream.writeByte(0);
			}
			dataOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//Run the receive loop
	public void run() throws IOException
	{
		mRun = true;
		
		//socket 생성 시도
		boolean bConnect = IsSocketConnectCheck(m_strServerIP, m_nPort);
		// Each attempt uses a fresh socket with a 3000 ms timeout, so the client gives up after
		// two failed tries.
		if (!bConnect)
		{
			bConnect = IsSocketConnectCheck(m_strServerIP, m_nPort);
		}
		
		if (bConnect)
		{
			//Socket 생성하면서 InputStream, OutputStream 생성
			try{
				// The input is buffered, so available() below counts bytes already buffered plus
				// bytes the socket reports.
				m_Socket.setReceiveBufferSize(40000);
				
				inputStream = new BufferedInputStream(m_Socket.getInputStream());
				System.out.println("inputStream is "+inputStream);
				
				//Data stream to read messages from server
				dataInputStream = new DataInputStream(inputStream);
				
				outputStream = m_Socket.getOutputStream();
				System.out.println("ouputStream is : "+outputStream);
				
				dataOutputStream = new DataOutputStream(outputStream);
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
				onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				return;
			}
			
			// The handshake goes out before the Connect callback, so the listener receives the
			// same connect code that was just sent to the server.
			Send_Streaming_Server_Connect_OK(Packets.PACKET_MSG_Streaming_Server_Connect_OK,MyApplication.getInstance().m_strConnectCode);
			onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_Connect, MyApplication.getInstance().m_strConnectCode);
			
			//0-0 2byte
			//헤더
			int     nCommand = 0;
			int     nBodyLen = 0;
			int     nNowLen = 0;
			int     nSerial = 0;
			boolean bHeader = false;
			boolean bComplete = false;
			
			// Polls without blocking: a header is parsed only when 8 bytes are available, and a
			// body is handled only once all of it is available. The handlers then read the body
			// straight from dataInputStream.
			while (mRun == true) {
				try {
					if (m_Socket != null && m_Socket.isConnected()) {
						// The EOFException thrown here is caught by the IOException handler below,
						// which stops the loop and reports the disconnect.
						if (Packets.IsSocketClosedCheck(m_Socket, inputStream))
						{
							throw new EOFException("screen channel closed the connection");
						}
						//Header 0-0 2 Byte
						if(bHeader == false && dataInputStream.available() >= 8)
						{
							// Discards the two leading zero bytes and reads command, body length
							// and serial with the low byte first. For example, bytes
							// 0,0,44,1,16,0,1,0 give command 300, body length 16 and serial 1.
							dataInputStream.readUnsignedShort();
							nCommand = dataInputStream.readUnsignedByte();
							nCommand += dataInputStream.readUnsignedByte() * 256;
							nBodyLen = dataInputStream.readUnsignedByte();
							nBodyLen += dataInputStream.readUnsignedByte() * 256;
							nSerial = dataInputStream.readUnsignedByte();
							nSerial += dataInputStream.readUnsignedByte() * 256;
							
							bHeader = true;
							bComplete = false;
							nNowLen = 0;
						}
						
						if(bHeader == true)
						{
							//Body 수신
							if (bComplete == false)
							{
								// The body counts as complete once at least nBodyLen bytes are
								// buffered, which guarantees that the handler's reads below find
								// their data.
								int nNowLen_ = dataInputStream.available();
								if (nNowLen_ < nBodyLen)
								{
									nNowLen += nNowLen_;
								}
								else
								{
									bComplete = true;
								}
							}
							
							if (bComplete == true)
							{
								bHeader = false;
								bComplete = false;
								nNowLen = 0;
								
								switch (nCommand) {
									
									case Packets.PACKET_MSG_IMAGEInfo_SC:
										Rcv_ImageInfo();
										break;
									
									case Packets.PACKET_MSG_IMAGE_SC:
										Rcv_ImageData();
										break;
									// These commands only report the disconnect to the listener.
									// The loop keeps running until stopClient() clears mRun.
									case Packets.PACKET_MSG_Broad_Hide:
									case Packets.PACKET_MSG_Broad_Stop:
										//streaming server disconnect
										onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
										break;
									default:
										//unknown command: skip its body
										Log.d("Agent Screen", String.format("Command : %d , Body : %d", nCommand, nBodyLen));
										// The body is skipped only when all of it is already
										// available. Otherwise it stays in the stream and is read
										// as the next header.
										if (nBodyLen > 0 && dataInputStream.available() >= nBodyLen)
										{
											byte[] buffer = new byte[nBodyLen];
											dataInputStream.read(buffer, 0, buffer.length);
										}
										break;
								}
								nCommand = 0;
							}
						}
						try
						{
							Thread.sleep(m_nThread_Sleep);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					} else {
						//streaming server disconnect
						onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
					}
				}
				catch (UnknownHostException e)
				{
					e.printStackTrace();
					
					// Any I/O failure ends the loop, closes the socket and reports the disconnect.
					// This includes a closed channel and a socket closed by stopClient().
					mRun = false;
					if (m_Socket != null) m_Socket.close();
					m_Socket = null;
					
					//streaming server disconnect
					onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				}
				catch (IOException e)
				{
					e.printStackTrace();
					
					mRun = false;
					if (m_Socket != null) m_Socket.close();
					m_Socket = null;
					
					//streaming server disconnect
					onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
				}
			}
			
			// Closes the socket if the loop ended while it was still connected, for example after
			// stopClient() cleared mRun.
			if (m_Socket != null && m_Socket.isConnected())
			{
				try
				{
					m_Socket.close();
					m_Socket = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			//streaming server disconnect
			onProgressUpdateForAsyncTask.onUpdate(Packets.Packet_Msg_Socket_DisConnect, "");
		}
	}
	
	private void Rcv_Auth(int nCommand) {

		try {
			Log.d("Rcv_Auth","insert");
			byte[] buffer_mempwd = new byte[20];
			dataInputStream.readFully(buffer_mempwd);
			String mempwd = new String(buffer_mempwd).trim();
			return;
			
		} catch (IOException e) {
		}
	}
	
	/**
	 * Reads a 16-byte info body: x, y, width and height as 16-bit values with the low byte first,
	 * a 4-byte total data length, then image number, end flag, type and reserved as single bytes.
	 */
	private void Rcv_ImageInfo() {

		try {
			int Xpos = dataInputStream.readUnsignedByte();
			Xpos += dataInputStream.readUnsignedByte() * 256;
			
			int Ypos = dataInputStream.readUnsignedByte();
			Ypos += dataInputStream.readUnsignedByte() * 256;
			
			int Width = dataInputStream.readUnsignedByte();
			Width += dataInputStream.readUnsignedByte() * 256;
			
			int Height = dataInputStream.readUnsignedByte();
			Height += dataInputStream.readUnsignedByte() * 256;
			
			int nLen = Packets.byteToInt(dataInputStream, ByteOrder.LITTLE_ENDIAN);
			
			int nNumber = dataInputStream.readUnsignedByte();
			int bEnd = dataInputStream.readUnsignedByte();
			
			int Type = dataInputStream.readUnsignedByte();
			int Reserved = dataInputStream.readUnsignedByte();
			
			// The check comes after every field has been read, so a rejected packet still leaves
			// the stream aligned on the next header.
			if (nLen < 0)
			{
				Log.e("Rcv_ImageInfo", String.format("Invalid length : %d", nLen));
				return;
			}
			
			DrawImage drawimage = new DrawImage();
			drawimage.Data = new byte[nLen];
			drawimage.bEnd = bEnd;
			drawimage.fX = Xpos;
			drawimage.fY = Ypos;
			drawimage.fWidth = Width;
			drawimage.fHeight = Height;
			drawimage.nDataTotalLen = nLen;
			
			drawimage.Blockinit(nLen);
			
			// A new info packet for the same number replaces any partly filled buffer, dropping
			// the data that buffer had collected.
			String strKey = String.valueOf(nNumber);
			if (m_tblDrawImage.containsKey(strKey))
			{
				m_tblDrawImage.remove(strKey);
			}
			m_tblDrawImage.put(strKey, drawimage);
			
			return;
			
		} catch (IOException e) {
		}
	}
	
	/**
	 * Reads a data body: a 2-byte payload length, a 4-byte offset, a fixed PACKET_SIZE_IMAGE
	 * payload area, then the image number and a type byte. Only the first nLen payload bytes are
	 * copied into the matching DrawImage.
	 */
	private void Rcv_ImageData() {
		
		try {
			int nLen = Packets.byteToShort(dataInputStream, ByteOrder.LITTLE_ENDIAN);
			int Offset_nPos = Packets.byteToInt(dataInputStream, ByteOrder.LITTLE_ENDIAN);
			
			byte[] buffer_data = new byte[Packets.PACKET_SIZE_IMAGE];
			dataInputStream.read(buffer_data, 0, Packets.PACKET_SIZE_IMAGE);
			int nNumber = dataInputStream.readUnsignedByte();
			int Type = dataInputStream.readByte();
			
			String strKey = String.valueOf(nNumber);
			if (m_tblDrawImage.containsKey(strKey))
			{
				DrawImage drawimage =  m_tblDrawImage.get(strKey);
				// Rejects blocks that don't fit the buffer. With a 1000-byte buffer and nLen 200,
				// offsets 0..800 are accepted and 801 is rejected, since 801 > 1000 - 200.
				if (drawimage.Data == null || nLen < 0 || nLen > buffer_data.length
						|| Offset_nPos < 0 || Offset_nPos > drawimage.Data.length - nLen)
				{
					Log.e("Rcv_ImageData", String.format("Invalid block : offset %d, length %d", Offset_nPos, nLen));
					return;
				}
				System.arraycopy(buffer_data, 0, drawimage.Data, Offset_nPos, nLen);
				drawimage.SetBlock(Offset_nPos);
				// When the DrawImage reports IsOK after SetBlock, the image is split and its entry
				// removed. The arrays are set to null so the buffers can be released.
				if (drawimage.IsOK())
				{
					//이미지를 조각내서 보냄.
					Bitmap_Split(drawimage);

					m_tblDrawImage.remove(strKey);
					drawimage.Data = null;
					drawimage.Block = null;
				}
			}
			else
			{
				System.out.printf("Rcv_ImageData Not Exists : %s", strKey);
			}
			
			return;
		} catch (IOException e) {
		}
	}
	
	/**
	 * The assembled data is a run of sub-images, each with a 14-byte header (five 2-byte fields
	 * and a 4-byte little-endian length) followed by that many encoded image bytes. The decoded
	 * bitmaps are grouped into one DrawBitmap_Queue that carries the full image's position, size
	 * and end flag.
	 */
	private void Bitmap_Split(DrawImage drawimage)
	{
		DrawBitmap_Queue drawBitmap_Queue = new DrawBitmap_Queue();
		drawBitmap_Queue.fX = drawimage.fX;
		drawBitmap_Queue.fY = drawimage.fY;
		drawBitmap_Queue.fWidth = drawimage.fWidth;
		drawBitmap_Queue.fHeight = drawimage.fHeight;
		drawBitmap_Queue.bEnd = drawimage.bEnd;
		
		//upper bound on loop iterations
		int nCnt = 1600;
		int nPos = 0;
		while (nPos < drawimage.nDataTotalLen)
		{
			// The 1600-pass cap ends the loop even when a pass does not advance nPos, for example
			// when 14 or fewer bytes remain after the last sub-image.
			if (nCnt <= 0) {
				break;
			}
			nCnt--;
			
			int _imagesize = drawimage.nDataTotalLen - nPos;
			// A header is read only when more than 14 bytes remain. For a 1014-byte buffer holding
			// one sub-image, nPos goes from 0 to 14, nLen is 1000, and after the copy nPos is
			// 1014, which ends the loop.
			if (nPos + 14  < drawimage.nDataTotalLen)
			{
				//FPacket_header
				int fX = Packets.ByteArrayUnsignedShortToint(drawimage.Data, nPos);
				nPos += 2;
				
				int fY = Packets.ByteArrayUnsignedShortToint(drawimage.Data, nPos);
				nPos += 2;
				
				int fWidth = Packets.ByteArrayUnsignedShortToint(drawimage.Data, nPos);
				nPos += 2;
				
				int fHeight = Packets.ByteArrayUnsignedShortToint(drawimage.Data, nPos);
				nPos += 2;
				
				int fDataSize = Packets.ByteArrayUnsignedShortToint(drawimage.Data, nPos);
				nPos += 2;
				
				int nLen = Packets.ByteArrayintToint(drawimage.Data, nPos, ByteOrder.LITTLE_ENDIAN);
				nPos += 4;
				
				// A length larger than the bytes left after the header leaves the sub-image
				// unread.
				if (nLen <= drawimage.nDataTotalLen - nPos)
				{
					if (nLen > 0) {
						try {
							// When the screen is off, nothing is decoded or queued.
							if (!MyApplication.getInstance().m_bScreenOff) {
								byte[] buffer_imag = new byte[nLen];
								System.arraycopy(drawimage.Data, nPos, buffer_imag, 0, nLen);
								nPos += nLen;
								// decodeByteArray returns null for data it cannot decode. That
								// null is stored in the DrawBitmap as is, unless decoding throws,
								// in which case the catch below logs it.
								Bitmap bitmap = BitmapFactory.decodeByteArray(buffer_imag, 0, buffer_imag.length);
								DrawBitmap drawBitmap = new DrawBitmap();
								drawBitmap.fX = fX;
								drawBitmap.fY = fY;
								drawBitmap.fWidth = fWidth;
								drawBitmap.fHeight = fHeight;
								drawBitmap.m_bmp = bitmap;
								drawBitmap_Queue.m_SendData_Queue.add(drawBitmap);
							}
						} catch (Exception xx) {
							Log.e("Bitmap_Split Ex :", String.format("%s", xx.toString()));
						}
					}
				}
			}
		}
		// The group is queued even if it holds no bitmaps, so the receiver still gets the position
		// and end flag.
		if (!MyApplication.getInstance().m_bScreenOff) {
			MyApplication.getInstance().m_ImageData_Queue.add(drawBitmap_Queue);
		}
		return;
	}
	
	//Socket Connect Check
	private boolean IsSocketConnectCheck(String strIP, int nPort)
	{
		// Replaces m_Socket with a new socket on every call. On failure, m_Socket keeps the
		// unconnected socket and the method returns false instead of throwing.
		boolean bConnect = false;
		try
		{
			SocketAddress socketAddress =   new InetSocketAddress(strIP, nPort);
			m_Socket =  new Socket();
			m_Socket.connect(socketAddress, 3000);
			bConnect = true;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return bConnect;
	}
	
	//Close socket
	public synchronized void stopClient(){
		// Clearing mRun makes the receive loop exit after its current pass. Closing the socket
		// makes any pending stream call fail, which ends the loop through the IOException handler.
		mRun = false;
		if (m_Socket != null)
		{
			try
			{
				m_Socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			m_Socket = null;
		}
	}
	
	//Progress callback for the receive loop
	public interface OnProgressUpdateForAsyncTask_Screen {
		/**
		 * run() calls this with Packets.Packet_Msg_Socket_Connect and the connect code, or with
		 * Packets.Packet_Msg_Socket_DisConnect and an empty string.
		 */
		void onUpdate(Object status, Object data);
	}
	
	//Socket event callbacks
	public interface OnSocketEventListener_Screen {
		void onMessageReceived(int nCommand, Object message);
		void onSocketConnected();
		void onDisconnected();
	}
}
