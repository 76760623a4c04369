/*
 * Holds one set of card fields as plain strings plus an Android Bitmap, with one getter and setter
 * per field. Unlike C_IdCard it has no address or issuing-authority field, and it adds I_Version,
 * I_AuthorityCode and separate I_EName and I_CName fields. Every field is public and starts as
 * null. The accessors add no checks, conversion or copying. IdCardBean keeps one instance in its
 * I_idCard field.
 */
package com.alnefen.byyj.beans;

import android.graphics.Bitmap;

public class I_IdCard {
    public String I_EName;
    public String I_Gender;
    public String I_IdNumber;
    public String I_National;
    public String I_CName;
    public String I_StartTime;
    public String I_EndTime;
    /**
     * I_Born, I_StartTime and I_EndTime are raw strings, and no date format is parsed or checked
     * here.
     */
    public String I_Born;
    public String I_Version;
    public String I_AuthorityCode;
    /**
     * setI_IdCardBitmap stores the caller's Bitmap reference as is, so changes to that object, or
     * recycling it, are seen through this field.
     */
    public Bitmap I_IdCardBitmap;
    public String I_Fingerprint;

    public String getI_EName() {
        return I_EName;
    }

    public void setI_EName(String i_EName) {
        I_EName = i_EName;
    }

    public String getI_Gender() {
        return I_Gender;
    }

    public void setI_Gender(String i_Gender) {
        I_Gender = i_Gender;
    }

    public String getI_IdNumber() {
        return I_IdNumber;
    }

    public void setI_IdNumber(String i_IdNumber) {
        I_IdNumber = i_IdNumber;
    }

    public String getI_National() {
        return I_National;
    }

    public void setI_National(String i_National) {
        I_National = i_National;
    }

    public String getI_CName() {
        return I_CName;
    }

    public void setI_CName(String i_CName) {
        I_CName = i_CName;
    }

    public String getI_StartTime() {
        return I_StartTime;
    }

    public void setI_StartTime(String i_StartTime) {
        I_StartTime = i_StartTime;
    }

    public String getI_EndTime() {
        return I_EndTime;
    }

    public void setI_EndTime(String i_EndTime) {
        I_EndTime = i_EndTime;
    }

    public String getI_Born() {
        return I_Born;
    }

    public void setI_Born(String i_Born) {
        I_Born = i_Born;
    }

    public String getI_Version() {
        return I_Version;
    }

    public void setI_Version(String i_Version) {
        I_Version = i_Version;
    }

    public String getI_AuthorityCode() {
        return I_AuthorityCode;
    }

    public void setI_AuthorityCode(String i_AuthorityCode) {
        I_AuthorityCode = i_AuthorityCode;
    }

    public Bitmap getI_IdCardBitmap() {
        return I_IdCardBitmap;
    }

    public void setI_IdCardBitmap(Bitmap i_IdCardBitmap) {
        I_IdCardBitmap = i_IdCardBitmap;
    }

    public String getI_Fingerprint() {
        return I_Fingerprint;
    }

    public void setI_Fingerprint(String i_Fingerprint) {
        I_Fingerprint = i_Fingerprint;
    }
}
