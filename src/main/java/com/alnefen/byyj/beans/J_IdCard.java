/*
 * Holds one set of card fields as plain strings plus an Android Bitmap, with one getter and setter
 * per field. It has the same name, address, issuing-authority and validity fields as C_IdCard, but
 * no national field, and adds J_PassNumber and J_IssueNumber. Every field is public and starts as
 * null. The accessors add no checks, conversion or copying. IdCardBean keeps one instance in its
 * J_idCard field.
 */
package com.alnefen.byyj.beans;

import android.graphics.Bitmap;

public class J_IdCard {
    public String J_Name;
    public String J_Gender;
    /**
     * J_Born, J_StartTime and J_EndTime are raw strings, and no date format is parsed or checked
     * here.
     */
    public String J_Born;
    public String J_Address;
    public String J_IdNumber;
    public String J_IssuingAuthority;
    public String J_StartTime;
    public String J_EndTime;
    public String J_PassNumber;
    public String J_IssueNumber;
    /**
     * setJ_IdCardBitmap stores the caller's Bitmap reference as is, so changes to that object, or
     * recycling it, are seen through this field.
     */
    public Bitmap J_IdCardBitmap;
    public String J_Fingerprint;

    public String getJ_Name() {
        return J_Name;
    }

    public void setJ_Name(String j_Name) {
        J_Name = j_Name;
    }

    public String getJ_Gender() {
        return J_Gender;
    }

    public void setJ_Gender(String j_Gender) {
        J_Gender = j_Gender;
    }

    public String getJ_Born() {
        return J_Born;
    }

    public void setJ_Born(String j_Born) {
        J_Born = j_Born;
    }

    public String getJ_Address() {
        return J_Address;
    }

    public void setJ_Address(String j_Address) {
        J_Address = j_Address;
    }

    public String getJ_IdNumber() {
        return J_IdNumber;
    }

    public void setJ_IdNumber(String j_IdNumber) {
        J_IdNumber = j_IdNumber;
    }

    public String getJ_IssuingAuthority() {
        return J_IssuingAuthority;
    }

    public void setJ_IssuingAuthority(String j_IssuingAuthority) {
        J_IssuingAuthority = j_IssuingAuthority;
    }

    public String getJ_StartTime() {
        return J_StartTime;
    }

    public void setJ_StartTime(String j_StartTime) {
        J_StartTime = j_StartTime;
    }

    public String getJ_EndTime() {
        return J_EndTime;
    }

    public void setJ_EndTime(String j_EndTime) {
        J_EndTime = j_EndTime;
    }

    public String getJ_PassNumber() {
        return J_PassNumber;
    }

    public void setJ_PassNumber(String j_PassNumber) {
        J_PassNumber = j_PassNumber;
    }

    public String getJ_IssueNumber() {
        return J_IssueNumber;
    }

    public void setJ_IssueNumber(String j_IssueNumber) {
        J_IssueNumber = j_IssueNumber;
    }

    public Bitmap getJ_IdCardBitmap() {
        return J_IdCardBitmap;
    }

    public void setJ_IdCardBitmap(Bitmap j_IdCardBitmap) {
        J_IdCardBitmap = j_IdCardBitmap;
    }

    public String getJ_Fingerprint() {
        return J_Fingerprint;
    }

    public void setJ_Fingerprint(String j_Fingerprint) {
        J_Fingerprint = j_Fingerprint;
    }
}
