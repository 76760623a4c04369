/*
 * Callback passing a boolean flag and card UID string, with no message.
 */
package com.alnefen.byyj.Interface;

public interface onReadIDUIDListener  {
    void getReadIDUIDBack(boolean flag, String cardUID);
}
