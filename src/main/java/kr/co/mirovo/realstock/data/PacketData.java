/*
 * Pairs an int command code with an untyped payload object, both public.
 */
package kr.co.mirovo.realstock.data;

public class PacketData {
    public int m_nCommand = 0;
    public Object m_SendData = null;

    public PacketData(int nCommand, Object SendData) {
	    m_nCommand = nCommand;
	    m_SendData = SendData;
    }
}
