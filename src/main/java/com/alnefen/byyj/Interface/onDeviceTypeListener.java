package com.alnefen.byyj.Interface;

public interface onDeviceTypeListener {
    /**
     * Functional shape: implement with a lambda taking flag and CardType.
     */
    void getDeviceTypeBack(boolean flag, String CardType);
}
