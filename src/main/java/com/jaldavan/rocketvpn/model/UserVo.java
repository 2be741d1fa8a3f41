/*
 * Holds the signed-in user's credentials and account times, parsed from an API answer. getJson
 * writes them out under the same keys, so its output fed back to the JSON constructor gives the
 * same fields. The expiry checks compare expireTimeMills with the device clock at the moment of
 * the call.
 */
package com.jaldavan.rocketvpn.model;

import com.jaldavan.rocketvpn.util.DateUtil;

import org.json.JSONObject;

/**
 * The signed-in user. status: 0 unknown, 1 active, 2 expired, 3 active unpaid, 4 disabled.
 */
public class UserVo extends BaseVo {

    /**
     * 3,600,000 ms; the L makes the product a long, matching the times it is compared with.
     */
    private static final long ONE_HOUR_MILLS = 60 * 60 * 1000L;

    private String email;
    private String token;
    private int status;
    /**
     * Boxed so that a missing key stays null; ifExpire treats null as expired and
     * ifHasTimeMoreThanOneHour treats it as false.
     */
    private Long expireTimeMills;
    private Long paymentTimeMills;
    private int unViewedTicketCount;

    public UserVo() {

    }

    /**
     * A missing key keeps the default. A value of the wrong type stops parsing at that key.
     */
    public UserVo(JSONObject jsonObj) {
        // A null jsonObj throws inside the try and is caught, leaving every field at its default.
        try {
            if (jsonObj.has("email")) {
                email = jsonObj.getString("email");
            }
            if (jsonObj.has("token")) {
                token = jsonObj.getString("token");
            }
            if (jsonObj.has("status")) {
                status = jsonObj.getInt("status");
            }
            if (jsonObj.has("expireTimeMills")) {
                expireTimeMills = jsonObj.getLong("expireTimeMills");
            }
            if (jsonObj.has("paymentTimeMills")) {
                paymentTimeMills = jsonObj.getLong("paymentTimeMills");
            }
            if (jsonObj.has("unViewedTicketCount")) {
                unViewedTicketCount = jsonObj.getInt("unViewedTicketCount");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every field, under the keys the constructor reads; null fields are left out.
     */
    public String getJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("token", token);
            json.put("status", status);
            json.put("expireTimeMills", expireTimeMills);
            json.put("paymentTimeMills", paymentTimeMills);
            json.put("unViewedTicketCount", unViewedTicketCount);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The user's time is up, or there never was any.
     */
    public boolean ifExpire() {
        // An expiry at exactly the current millisecond already counts: with now = 1000,
        // expireTimeMills = 1000 gives true.
        return expireTimeMills == null || expireTimeMills <= System.currentTimeMillis();
    }

    public boolean ifHasTimeMoreThanOneHour() {
        // Strictly more than one hour: with 3,600,000 ms left the result is false, with 3,600,001
        // it is true; a null or past expiry gives false.
        return expireTimeMills != null && expireTimeMills - System.currentTimeMillis() > ONE_HOUR_MILLS;
    }

    public String getEmail() {
        return email;
    }

    public String getExpireDate() {
        // Null gives an empty text; the date is in the device's time zone.
        return DateUtil.formatDateMilliSecond(expireTimeMills);
    }

    public String getPaymentDate() {
        return DateUtil.formatDateMilliSecond(paymentTimeMills);
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getUnViewedTicketCount() {
        return unViewedTicketCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
