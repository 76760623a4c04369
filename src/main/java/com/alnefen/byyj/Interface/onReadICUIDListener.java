package com.alnefen.byyj.Interface;

public interface onReadICUIDListener {
    /**
     * Single method; implementers get msg and cardUID together with flag.
     */
    void getReadICUIDBack(boolean flag, String msg, String cardUID);
}
