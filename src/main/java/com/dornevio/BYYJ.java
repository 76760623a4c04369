/*
 * Loads the native BYYJ library when the class initializes, then turns the bytes from its
 * GetBitmapBuffer into an Android Bitmap.
 */
package com.dornevio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BYYJ {

    static {
        System.loadLibrary("BYYJ");
    }
    //解码
    public Bitmap decodeBitmap(byte[] data) {
        byte[] temp;
        Bitmap bmp;
        temp = GetBitmapBuffer(data);
        if (temp != null) {
            bmp = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            // Mutable ARGB_8888 copy; null when BitmapFactory cannot decode the buffer.
            bmp = bmp == null ? null : bmp.copy(Bitmap.Config.ARGB_8888, true);
            return bmp;
        }
        return null;
    }
    public final native  byte[] GetBitmapBuffer(byte[] gBitmap);
}
