/*
 * Jackson-bound record of an account, its copywriting text, an owning merchant_id and an int type,
 * plus a selection flag; unknown keys are ignored.
 */
package com.brarolia.xzpcj.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrizePeople implements Serializable {
    private String copywriting;
    private String id;
    private String account;
    private String merchant_id;
    private int type;
    /**
     * Mapped as check through isCheck()/setCheck(), so a JSON isCheck key is skipped as unknown;
     * it defaults to false.
     */
    private boolean isCheck;

    public String getAccount() {
        return account;
    }

    public String getCopywriting() {
        return copywriting;
    }

    public String getId() {
        return id;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public int getType() {
        return type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setCopywriting(String copywriting) {
        this.copywriting = copywriting;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
