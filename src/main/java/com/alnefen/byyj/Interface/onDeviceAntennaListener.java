/*
 * Single-method callback; getIcReadBack delivers only a boolean flag and message.
 */
package com.alnefen.byyj.Interface;

public interface onDeviceAntennaListener  {
    void getIcReadBack(boolean flag, String msg);
}
