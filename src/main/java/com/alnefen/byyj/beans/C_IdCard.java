/*
 * Holds one set of card fields as plain strings plus an Android Bitmap, with one getter and setter
 * per field. Every field is public, so callers can read and write them directly and skip the
 * accessors. The accessors add no checks, conversion or copying. Each field stays null until it is
 * set. IdCardBean keeps one instance in its C_IdCard field.
 */
package com.alnefen.byyj.beans;

import android.graphics.Bitmap;

public class C_IdCard {
    public String C_Name;
    public String C_Gender;
    public String C_National;
    /**
     * C_Born, C_StartTime and C_EndTime are raw strings, and no date format is parsed or checked
     * here.
     */
    public String C_Born;
    public String C_Address;
    public String C_IdNumber;
    public String C_IssuingAuthority;
    public String C_StartTime;
    public String C_EndTime;
    /**
     * Stored by reference: setC_IdCardBitmap keeps the caller's own Bitmap object, so later
     * changes to it, or recycling it, show through this holder.
     */
    public Bitmap C_IdCardBitmap;
    public String C_Fingerprint;

    public String getC_Name() {
        return C_Name;
    }

    public void setC_Name(String c_Name) {
        C_Name = c_Name;
    }

    public String getC_Gender() {
        return C_Gender;
    }

    public void setC_Gender(String c_Gender) {
        C_Gender = c_Gender;
    }

    public String getC_National() {
        return C_National;
    }

    public void setC_National(String c_National) {
        C_National = c_National;
    }

    public String getC_Born() {
        return C_Born;
    }

    public void setC_Born(String c_Born) {
        C_Born = c_Born;
    }

    public String getC_Address() {
        return C_Address;
    }

    public void setC_Address(String c_Address) {
        C_Address = c_Address;
    }

    public String getC_IdNumber() {
        return C_IdNumber;
    }

    public void setC_IdNumber(String c_IdNumber) {
        C_IdNumber = c_IdNumber;
    }

    public String getC_IssuingAuthority() {
        return C_IssuingAuthority;
    }

    public void setC_IssuingAuthority(String c_IssuingAuthority) {
        C_IssuingAuthority = c_IssuingAuthority;
    }

    public String getC_StartTime() {
        return C_StartTime;
    }

    public void setC_StartTime(String c_StartTime) {
        C_StartTime = c_StartTime;
    }

    public String getC_EndTime() {
        return C_EndTime;
    }

    public void setC_EndTime(String c_EndTime) {
        C_EndTime = c_EndTime;
    }

    public Bitmap getC_IdCardBitmap() {
        return C_IdCardBitmap;
    }

    public void setC_IdCardBitmap(Bitmap c_IdCardBitmap) {
        C_IdCardBitmap = c_IdCardBitmap;
    }

    public String getC_Fingerprint() {
        return C_Fingerprint;
    }

    public void setC_Fingerprint(String c_Fingerprint) {
        C_Fingerprint = c_Fingerprint;
    }
}
