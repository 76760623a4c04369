/*
 * Callback carrying flag, integer type, message, card UID and an IdCardBean.
 */
package com.alnefen.byyj.Interface;

import com.alnefen.byyj.beans.IdCardBean;

public interface onContinuousReadListener  {
    void getContinuousReadBack(boolean flag, int type, String msg, String cardUID, IdCardBean IdCard);
}
