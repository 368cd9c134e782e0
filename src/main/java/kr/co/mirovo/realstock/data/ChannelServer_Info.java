/*
 * Plain holder for an IP string, port and flag, defaulting to empty, 0 and false.
 */
package kr.co.mirovo.realstock.data;

public class ChannelServer_Info {
    public ChannelServer_Info() {}
    public String m_strServerIP = "";
    public int m_nServerPort = 0;
    public boolean m_bScreen = false;
}
