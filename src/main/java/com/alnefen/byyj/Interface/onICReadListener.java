/*
 * Callback delivering a boolean flag, a message and block data as a string.
 */
package com.alnefen.byyj.Interface;

public interface onICReadListener {
    void getICReadBack(boolean flag, String msg, String blockData);
}
