/*
 * Single-method callback; getIcVerifyBack reports only a boolean flag and message.
 */
package com.alnefen.byyj.Interface;

public interface onICVerifyListener {
    void getIcVerifyBack(boolean flag, String msg);
}
