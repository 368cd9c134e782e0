/*
 * Mutable holder for five private strings: the constructor sets the first three from its
 * arguments, and strCode and strMemCode stay empty until their setters are called.
 */
package kr.co.mirovo.realstock.data;

public class AuthData_Req {
    private String strID = "";
    private String strPwd = "";
    private String strType = "";
    private String strCode = "";
    private String strMemCode = "";

    /**
     * Arguments are stored as given with no null or blank check, so a null passed here replaces
     * the empty default.
     */
    public AuthData_Req(String _strID, String _strPwd, String _strType) {
        strID = _strID;
        strPwd = _strPwd;
        strType = _strType;
    }

    public String getStrID() {
        return strID;
    }

    public void setStrID(String strID) {
        this.strID = strID;
    }

    public String getStrPwd() {
        return strPwd;
    }

    public void setStrPwd(String strPwd) {
        this.strPwd = strPwd;
    }

    public String getStrType() {
        return strType;
    }

    public void setStrType(String strType) {
        this.strType = strType;
    }

    public String getStrCode() {
        return strCode;
    }

    public void setStrCode(String strCode) {
        this.strCode = strCode;
    }

    public String getStrMemCode() {
        return strMemCode;
    }

    public void setStrMemCode(String strMemCode) {
        this.strMemCode = strMemCode;
    }

    /**
     * Yields Object's default class name and hash, not any field value.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
