/*
 * Holds one payment's amount text and a long payDateMills value, each read from JSON only when its
 * key is present and otherwise left null. A parse error keeps the fields read before it and only
 * prints the stack trace.
 */
package com.jaldavan.rocketvpn.model;

import org.json.JSONObject;

public class PaymentVo extends BaseVo {

    private String amountStr;
    private Long payDateMills;

    public PaymentVo() {

    }

    public PaymentVo(JSONObject jsonObj) {
        try {
            if (jsonObj.has("amountStr")) {
                amountStr = jsonObj.getString("amountStr");
            }
            if (jsonObj.has("payDateMills")) {
                payDateMills = jsonObj.getLong("payDateMills");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getAmountStr() {
        return amountStr;
    }

    public Long getPayDateMills() {
        return payDateMills;
    }

    public void setAmountStr(String amountStr) {
        this.amountStr = amountStr;
    }

    public void setPayDateMills(Long payDateMills) {
        this.payDateMills = payDateMills;
    }
}
