package com.alnefen.byyj.Interface;

public interface onICWriteListener {
    /**
     * One abstract method; implementers receive flag and msg only.
     */
    void getICWriteBack(boolean flag, String msg);
}
