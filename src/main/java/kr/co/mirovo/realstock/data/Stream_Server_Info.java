/*
 * Holds a MAC address, public and private IP strings, a port, four nRoomNum ints and a Reserved
 * string, all starting empty or 0, with no methods.
 */
package kr.co.mirovo.realstock.data;

public class Stream_Server_Info {
    public String strMacAddress = "";   // MacAddress
    public String strIP_Public = "";
    public String strIP_Private = "";
    public int nPort = 0;               // 사용하는 포트

    public int nRoomNumScreen = 0;
    public int nRoomNumScreenMini = 0;
    public int nRoomNumScreenCenter = 0;
    public int nRoomNumControl = 0;
    public String Reserved = "";

    public Stream_Server_Info() {
    }
}
