package com.alnefen.byyj.Interface;

public interface onReadICUIDListener {
    /**
     * Single method; implementers get cardType and cardUID together with flag.
     */
    void getReadICUIDBack(boolean flag, String cardType, String cardUID);
}
