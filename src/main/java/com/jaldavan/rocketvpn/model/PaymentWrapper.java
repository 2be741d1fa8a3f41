/*
 * Parses the paymentVos array of a response into PaymentVo objects in array order. Without the key
 * the list stays empty; a failing element stops the loop, keeping the payments already added, and
 * only prints the stack trace.
 */
package com.jaldavan.rocketvpn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentWrapper extends BaseVo {

    private List paymentVos = new ArrayList();

    public PaymentWrapper() {

    }

    public PaymentWrapper(JSONObject jsonObj) {
        try {
            if (jsonObj.has("paymentVos")) {
                JSONArray jsonArr = jsonObj.getJSONArray("paymentVos");
                for (int i = 0; i < jsonArr.length(); i++) {
                    paymentVos.add(new PaymentVo(jsonArr.getJSONObject(i)));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public List getPaymentVos() {
        return paymentVos;
    }

    public void setPaymentVos(List paymentVos) {
        this.paymentVos = paymentVos;
    }
}
