/*
 * Holds sender and text strings plus three ints nR, nG and nB, and every constructor stamps
 * strSender_Time with the creation time as 24-hour HH:mm.
 */
package kr.co.mirovo.realstock.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Chatting_data {
    public String strSender = "";
    public String strText = "";
    public String strSender_Time = "";
    public int nR = 0;
    public int nG = 0;
    public int nB = 0;

    public Chatting_data() {
        Date date = new Date(System.currentTimeMillis());
        // The locale changes only symbols, so the device's default time zone applies; an object
        // built at 9:05 PM gets "21:05", and one built at 9:05 AM gets "09:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.KOREA);
        strSender_Time = sdf.format(date);
    }

    /**
     * Sender and text stay empty, and the three ints are stored without range checks.
     */
    public Chatting_data(int nR_, int nG_, int nB_) {
        nR = nR_; nG = nG_; nB = nB_;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.KOREA);
        strSender_Time = sdf.format(date);
    }

    /**
     * Here nR, nG and nB stay 0.
     */
    public Chatting_data(String strSender_, String strText_) {
        strSender = strSender_;
        strText = strText_;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.KOREA);
        strSender_Time = sdf.format(date);
    }

    public int getnR() {
        return nR;
    }

    public void setnR(int nR) {
        this.nR = nR;
    }

    public int getnB() {
        return nB;
    }

    public void setnB(int nB) {
        this.nB = nB;
    }

    public int getnG() {
        return nG;
    }

    public void setnG(int nG) {
        this.nG = nG;
    }
}
