/*
 * Callback interface delivering a boolean flag, integer code and message string.
 */
package com.alnefen.byyj.Interface;

public interface onCardDeviceListener {
    void getCardDeviceBack(boolean flag, int code, String msg);
}
