/*
 * Callback delivering a boolean flag, a message and an IdCardBean holding card fields.
 */
package com.alnefen.byyj.Interface;

import com.alnefen.byyj.beans.IdCardBean;

public interface onReadIdInfoListener {
    void  getReadIdInfoBack(boolean flag, String msg, IdCardBean IdCard);
}
