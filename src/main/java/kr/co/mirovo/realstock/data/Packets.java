/*
 * Collects the numeric command codes and the image chunk size shared across the program, plus
 * static helpers for byte conversion and socket reading. The array helpers turn shorts and ints
 * into bytes and back through a ByteBuffer in whatever ByteOrder the caller passes, while the
 * unsigned helpers widen each byte to 0..255. The stream readers fill a fixed-size buffer with
 * readFully, so they block until every byte arrives. IsSocketClosedCheck briefly changes the
 * socket timeout and relies on mark and reset of the stream it is given.
 */
package kr.co.mirovo.realstock.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packets {
    /**
     * Chunk size in bytes that DrawImage uses to count and index the chunks of a payload.
     */
    public static final int PACKET_SIZE_IMAGE = 4000;
    /**
     * Codes 100, 200 and 300 lie apart from the 1879-and-up codes below.
     */
    public final static int Packet_Msg_Socket_Connect = 100;
	public final static int Packet_Msg_Socket_DisConnect = 200;
	public final static int Packet_Msg_Socket_RcvData = 300;
	
	/**
	 * Same value, 1879, as PACKET_MSG_AUTH_CS below, so the number alone does not tell which is
	 * meant.
	 */
	public static final int PACKET_MSG_FILE_INFO_CS_ = 1879;
	/**
	 * The values 1881 and 1882 are also used by PACKET_MSG_FILE_DATA_CS and
	 * PACKET_MSG_FILE_END_CS.
	 */
	public static final int PACKET_MSG_PCinfo_CS = 1881;
	public static final int PACKET_MSG_PCinfo_SC = 1882;
	
	public static final int PACKET_MSG_AUTH_CS = 1879;
	public static final int PACKET_MSG_AUTH_SC = 1880;
	/**
	 * Same value, 1880, as PACKET_MSG_AUTH_SC.
	 */
	public static final int PACKET_MSG_FILE_SEND_SC = 1880;
	public static final int PACKET_MSG_FILE_DATA_CS = 1881;
	public static final int PACKET_MSG_FILE_END_CS = 1882;
	public static final int PACKET_MSG_IMAGE_SEND_START_CS = 1883;
	public static final int PACKET_MSG_IMAGE_SEND_STOP_CS = 1884;
	public static final int PACKET_MSG_MINI_IMAGE_SEND_START_CS = 1885;
	public static final int PACKET_MSG_MINI_IMAGE_SEND_STOP_CS = 1886;
	public static final int PACKET_MSG_SOUND_SEND_START_CS = 1887;
	public static final int PACKET_MSG_SOUND_SEND_STOP_CS = 1888;
	public static final int PACKET_MSG_IMAGE_MOUSE_CS = 1889;
	public static final int PACKET_MSG_SOUND_SC = 1890;
	public static final int PACKET_MSG_IMAGEInfo_SC = 1891;
	public static final int PACKET_MSG_IMAGE_SC = 1892;
	public static final int PACKET_MSG_MINI_IMAGEInfo_SC = 1893;
	public static final int PACKET_MSG_MINI_IMAGE_SC = 1894;
	public static final int PACKET_MSG_IMAGE_SIZE_CS = 1895;
	public static final int PACKET_MSG_IMAGE_CLARITY_CS = 1896;
	public static final int PACKET_MSG_IMAGE_SPLIT_CS = 1897;
	public static final int PACKET_MSG_IMAGE_SPLIT_CHECK_CS = 1898;
	public static final int PACKET_MSG_KEYBOARD_CS = 1899;
	public static final int PACKET_MSG_MOUSE_CS = 1900;

	public static final int PACKET_MSG_AGENT_UPDATE_BOTH = 1901;
	/**
	 * Not equal to PACKET_MSG_FILE_INFO_CS_ above, which is 1879.
	 */
	public static final int PACKET_MSG_FILE_INFO_CS = 1902;
	public static final int PACKET_MSG_FILE_INFO_SC = 1903;
	public static final int PACKET_MSG_FILE_TRANS_Ready_SC = 1904;
	public static final int PACKET_MSG_FILE_TRANS_Req = 1905;
	public static final int PACKET_MSG_FILE_TRANS_Ack = 1906;
	public static final int PACKET_MSG_FILE_TRANS_Stop = 1907;
	public static final int PACKET_MSG_FILE_TRANS_Remove = 1908;

	/**
	 * Values from here on are not declared in numeric order, so scan the whole list before picking
	 * a new number.
	 */
	public static final int PACKET_MSG_MACADDRESS_CHECK_SC = 1925;

	public static final int PACKET_MSG_GLOBAL_App_Exe_CS = 1922;
	public static final int PACKET_MSG_GLOBAL_App_Exit_CS = 1923;
	public static final int PACKET_MSG_Buffer_Clear_CS = 1924;

	public static final int PACKET_MSG_POWER_OFF = 1909;
	public static final int PACKET_MSG_POWER_REBOOT = 1910;

	public static final int PACKET_MSG_MAX_SPEED = 1911;
	public static final int PACKET_MSG_EXECUTE_WATCHDOG = 1912;
	public static final int PACKET_MSG_ISGAME = 1913;

	public static final int PACKET_MSG_SCREEN_INFO_SC = 1914;
	public static final int PACKET_MSG_SCREEN_VIEW_CS = 1915;
	public static final int PACKET_MSG_IMAGEInfo_SC_float = 1916;
	public static final int PACKET_MSG_IMAGE_SC_float = 1917;
	public static final int PACKET_MSG_CAM_INFO_SC = 1918;
	public static final int PACKET_MSG_CAM_VIEW_CS = 1919;
	public static final int PACKET_MSG_CAM_STOP_CS = 1920;
	public static final int PACKET_MSG_CAM_SIZE_CS = 1921;


	public static final int PACKET_MSG_Mouse_on = 1940;
	public static final int PACKET_MSG_Mouse_off = 1941;
	public static final int PACKET_MSG_Black_on = 1942;

	public static final int PACKET_MSG_Black_off = 1943;
	public static final int PACKET_MSG_Broad_Start = 1944;
	public static final int PACKET_MSG_Broad_Stop = 1945;
	public static final int PACKET_MSG_Screen_Type = 1946;
	public static final int PACKET_MSG_Broad_FPS = 1947;
	public static final int PACKET_MSG_Chatting_Total = 1948;
 	/**
 	 * Shares 1948 with PACKET_MSG_Chatting_Total.
 	 */
 	public static final int PACKET_MSG_Sound_Config = 1948;

	public static final int PACKET_MSG_Chatting_Total_Secret = 1949;
	public static final int PACKET_MSG_Process_Limit = 1950;
	public static final int PACKET_MSG_TDraw = 1951;
	public static final int PACKET_MSG_Letter = 1952;
	public static final int PACKET_MSG_Mic = 1953;
	public static final int PACKET_MSG_SOUND_ONE_SC = 1954;
	public static final int PACKET_MSG_SOUND_MP3_SC = 1955;
	public static final int PACKET_MSG_MEMBER_KICK = 1956;
	public static final int PACKET_MSG_BroadTitle = 1957;
	public static final int PACKET_MSG_Sound_Volumn = 1958;

	public static final int PACKET_MSG_Connect_Cnt = 1959;
	public static final int PACKET_MSG_Sound_Clear = 1960;
	public static final int PACKET_MSG_Mic_info = 1961;
	public static final int PACKET_MSG_B_Start = 1962;

	public static final int PACKET_MSG_B_End = 1963;
	public static final int PACKET_MSG_Screen_Size = 1964;
	public static final int PACKET_MSG_Screen_Clear = 1965;
	public static final int PACKET_MSG_Screen_Text = 1966;
	public static final int PACKET_MSG_Screen_Split = 1967;

	public static final int PACKET_MSG_Chat_new = 1968;
	public static final int PACKET_MSG_Cam_data = 1969;
 	public static final int PACKET_MSG_Broad_Show = 1936;

 	public static final int PACKET_MSG_Broad_Hide = 1937;
	public static final int PACKET_MSG_Broad_Screen_Original = 1938;
	public static final int PACKET_MSG_Broad_Screen_Full = 1939;
	public static final int PACKET_MSG_MaxSpeed_Extend = 1935;
	public static final int PACKET_MSG_Scale = 1934;
 	public static final int PACKET_MSG_UDP = 1933;

	public static final int PACKET_MSG_image_bulk = 1932;
	public static final int PACKET_MSG_imageinfo_bulk = 1931;
	public static final int PACKET_MSG_Screen = 1930;
	public static final int PACKET_MSG_Cursor = 1929;
	public static final int PACKET_MSG_Chatting = 1928;

	public static final int PACKET_MSG_HAREDWARE = 1927;
	public static final int PACKET_MSG_GDI_SC = 1926;

	/**
	 * Codes 3879 to 3881 and 7474 form a range apart from the 19xx and 2879 to 2887 codes.
	 */
	public static final int PACKET_MSG_Streaming_Server_Connect_OK = 3879;
	public static final int PACKET_MSG_Channel_Server_Count = 3880;
	public static final int PACKET_MSG_Channel_Server = 3881;
	public static final int PACKET_MSG_Relay_Req = 7474;

	public static final int Packet_Msg_Server_Auth_Req = 2879;
	public static final int Packet_Msg_Server_Auth_Ack = 2880;
	public static final int Packet_Msg_Server_Out_Ack = 2881;

	public static final int Packet_Msg_Server_Info_Add = 2882;
   	public static final int Packet_Msg_Server_Info_Req = 2883;
	public static final int Packet_Msg_Server_Info_Ack = 2884;
	public static final int Packet_Msg_Server_Info_Out = 2885;
	public static final int Packet_Msg_Server_Stream_Info_Req = 2886;
	public static final int Packet_Msg_Server_Stream_Info_Ack = 2887;

	public Packets() {
	}
	
	/**
	 * Writes the short into 2 bytes in the given order: 0x1234 gives 12 34 big-endian and 34 12
	 * little-endian.
	 */
	public static byte[] shortTobyte(short nValue, ByteOrder order) {
		ByteBuffer buff = ByteBuffer.allocate(2);
		buff.order(order);
		buff.putShort(nValue);
		return buff.array();
	}
	
	/**
	 * Works the same way with 4 bytes: 1 gives 00 00 00 01 big-endian and 01 00 00 00
	 * little-endian.
	 */
	public static byte[] intTobyte(int integer, ByteOrder order) {
	    ByteBuffer buff = ByteBuffer.allocate(4);
	    buff.order(order);
	    buff.putInt(integer);	
	   return buff.array();  
	}

	/**
	 * Needs exactly 4 bytes: more bytes overflow the buffer in put, and fewer leave getInt short
	 * after flip; both cases throw at run time.
	 */
	public static int byteToInt(byte[] bytes, ByteOrder order){
	    ByteBuffer buff = ByteBuffer.allocate(4);
	    buff.order(order);
	    buff.put(bytes);
	    // flip sets the limit to the bytes written and rewinds, so getInt reads from index 0.
	    buff.flip();

	    return buff.getInt();
	}

	/**
	 * On an IOException the trace is printed and the exception is passed on to the caller, so a
	 * failed read never yields a value. The short is sign-extended, so 0xFFFF returns -1.
	 */
	public static int byteToShort(DataInputStream dataInputStream, ByteOrder order) throws IOException {
        // readFully blocks until both bytes arrive; a stream that ends first raises EOFException,
        // which is an IOException and is rethrown.
        byte[] bytes = new byte[2];
        try {
			dataInputStream.readFully(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.order(order);
        buff.put(bytes);
        buff.flip();

        return buff.getShort();
	}
	
	/**
	 * Same as the 2-byte read: a failed read is logged and passed on to the caller.
	 */
	public static int byteToInt(DataInputStream dataInputStream, ByteOrder order) throws IOException {
		// Blocks until all 4 bytes arrive; bytes 01 00 00 00 read as 1 little-endian and as
		// 16777216 big-endian.
		byte[] bytes = new byte[4];
		try {
			dataInputStream.readFully(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.order(order);
		buff.put(bytes);
		buff.flip();

		return buff.getInt();
	}
	
	/**
	 * Maps a signed byte to 0..255, the same as value & 0xFF: -1 gives 255, -128 gives 128, and
	 * 127 stays 127.
	 */
	public static int ByteToUnsignedByte(byte value) {
		int nValue = value;
		if (value < 0) {
			nValue = 256 + value;
		}
		return nValue;
		
	}
	
	/**
	 * Always little-endian whatever the stream order is: bytes 0x34 0x12 give 0x1234 = 4660. Both
	 * bytes are read; a failed read is logged and passed on to the caller.
	 */
	public static int ByteUnsignedShortToint(DataInputStream dataInputStream) throws IOException {
		int nValue = 0;
		byte[] buffer = new byte[2];
		try {
			dataInputStream.readFully(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		// buffer[1] is the high byte and buffer[0] the low byte.
		nValue = ByteToUnsignedByte(buffer[1]) * 256;
		nValue += ByteToUnsignedByte(buffer[0]); 
		
		return nValue;
	}


	/**
	 * Checks no bounds: nPos + 1 must lie inside buffer, or ArrayIndexOutOfBoundsException is
	 * thrown; bytes FF 01 at nPos give 255 + 256 = 511.
	 */
	public static int ByteArrayUnsignedShortToint(byte[] buffer, int nPos) {
		// little-endian unsigned 16-bit value at nPos
		int nValue = Packets.ByteToUnsignedByte(buffer[nPos]);
		nValue += Packets.ByteToUnsignedByte(buffer[nPos + 1]) * 256;
		return nValue;
	}

	/**
	 * Copies 4 bytes from nPos, so nPos + 4 must not exceed the array length or arraycopy throws
	 * IndexOutOfBoundsException; the copy is then decoded in the given order, as in byteToInt.
	 */
	public static int ByteArrayintToint(byte[] buffer_, int nPos, ByteOrder order) {
		byte[] buffer = new byte[4];
		System.arraycopy(buffer_, nPos, buffer, 0, 4);

		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.order(order);
		buff.put(buffer);
		buff.flip();

		return buff.getInt();
	}

	/**
	 * True once the peer has closed the connection. A closed stream still reports available() 0
	 * and the socket stays "connected", so with nothing buffered one byte is read with a 1 ms
	 * timeout and put back: -1 means the end of the stream. The stream must support mark/reset
	 * (a BufferedInputStream).
	 */
	public static boolean IsSocketClosedCheck(Socket socket, InputStream inputStream) throws IOException {
		// Buffered bytes show the connection still delivers data, so no probe is needed.
		if (inputStream.available() > 0) {
			return false;
		}
		// The mark lets reset return the probed byte, so the next reader still sees it.
		inputStream.mark(1);
		// The 1 ms timeout keeps the probe from blocking on an idle but open connection.
		socket.setSoTimeout(1);
		try {
			if (inputStream.read() < 0) {
				return true;
			}
			inputStream.reset();
		} catch (SocketTimeoutException e) {
			// 받은 데이터가 없을 뿐, 연결은 살아 있다.
		} finally {
			// Restores an infinite timeout on every exit, which also replaces any timeout the
			// socket had before this call.
			socket.setSoTimeout(0);
		}
		return false;
	}
}
