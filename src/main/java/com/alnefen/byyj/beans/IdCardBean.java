/*
 * Groups a type string with three holders, C_IdCard, J_idCard and I_idCard, which are read and
 * written through plain accessors or through the public fields. Each holder is null until set.
 * Nothing here ties IdType to which holder is filled, so readers must check each holder for null.
 */
package com.alnefen.byyj.beans;

public class IdCardBean {
    public String IdType;
    public C_IdCard C_IdCard;
    public J_IdCard J_idCard;
    public I_IdCard I_idCard;

    public String getIdType() {
        return IdType;
    }

    public void setIdType(String idType) {
        IdType = idType;
    }

    public com.alnefen.byyj.beans.C_IdCard getC_IdCard() {
        return C_IdCard;
    }

    public void setC_IdCard(com.alnefen.byyj.beans.C_IdCard c_IdCard) {
        C_IdCard = c_IdCard;
    }

    public com.alnefen.byyj.beans.J_IdCard getJ_idCard() {
        return J_idCard;
    }

    public void setJ_idCard(com.alnefen.byyj.beans.J_IdCard j_idCard) {
        J_idCard = j_idCard;
    }

    public com.alnefen.byyj.beans.I_IdCard getI_idCard() {
        return I_idCard;
    }

    public void setI_idCard(com.alnefen.byyj.beans.I_IdCard i_idCard) {
        I_idCard = i_idCard;
    }
}
