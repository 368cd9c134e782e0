/*
 * Mutable holder for three strings, all starting empty, and a byte bAuth starting at 0; the
 * strings have getters and setters, while bAuth has only a setter, so its value can be read only
 * through the public field.
 */
package kr.co.mirovo.realstock.data;

public class AuthData_Ack {

    public String strMemIDX = "";
    public String strMemName = "";
    public String strMemType = "";
    public byte bAuth = 0;

    public AuthData_Ack() {}

    public String getStrMemIDX() {
        return strMemIDX;
    }

    public void setStrMemIDX(String strMemIDX) {
        this.strMemIDX = strMemIDX;
    }

    public String getStrMemName() {
        return strMemName;
    }

    public void setStrMemName(String strMemName) {
        this.strMemName = strMemName;
    }

    public String getStrMemType() {
        return strMemType;
    }

    public void setStrMemType(String strMemType) {
        this.strMemType = strMemType;
    }

    public void setbAuth(byte bAuth) {
        this.bAuth = bAuth;
    }

    /**
     * Returns Object's default class name and hash, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
