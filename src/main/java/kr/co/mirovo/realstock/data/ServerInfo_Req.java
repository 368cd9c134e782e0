/*
 * Holds a MAC address, host name, public and private IP strings, a port and a use flag, all public
 * and defaulting to empty, 0 and false; each has a getter and setter except bUse, which has only a
 * setter.
 */
package kr.co.mirovo.realstock.data;

public class ServerInfo_Req {
    public String strMacAddress = "";   // MacAddress
    public String strHostName = "";     // host Name;
    public String strIP_Public = "";
    public String strIP_Private = "";
    public int nPort = 0;               // 사용하는 포트
    public boolean bUse = false;        // 실제 사용하는지 안사용하는지

    public ServerInfo_Req() {}

    public String getStrMacAddress() {
        return strMacAddress;
    }

    public void setStrMacAddress(String strMacAddress) {
        this.strMacAddress = strMacAddress;
    }

    public String getStrHostName() {
        return strHostName;
    }

    public void setStrHostName(String strHostName) {
        this.strHostName = strHostName;
    }

    public String getStrIP_Public() {
        return strIP_Public;
    }

    public void setStrIP_Public(String strIP_Public) {
        this.strIP_Public = strIP_Public;
    }

    public String getStrIP_Private() {
        return strIP_Private;
    }

    public void setStrIP_Private(String strIP_Private) {
        this.strIP_Private = strIP_Private;
    }

    public int getnPort() {
        return nPort;
    }

    /**
     * Stores any int, with no check that it falls in the port range 0..65535.
     */
    public void setnPort(int nPort) {
        this.nPort = nPort;
    }

    public void setbUse(boolean bUse) {
        this.bUse = bUse;
    }

    /**
     * Returns Object's default class name and hash, not the fields.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
