/*
 * Holds an integer position and size with a Bitmap that is null until assigned.
 */
package kr.co.mirovo.realstock.data;

import android.graphics.Bitmap;

public class DrawBitmap {
    public int fX = 0;
    public int fY = 0;
    public int fWidth = 0;
    public int fHeight = 0;
    public Bitmap m_bmp = null;

    public DrawBitmap() {}
}
