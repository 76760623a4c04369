package com.alnefen.byyj.Interface;

public interface onDeviceTypeListener {
    /**
     * Functional shape: implement with a lambda taking flag and msg.
     */
    void getDeviceTypeBack(boolean flag, String msg);
}
