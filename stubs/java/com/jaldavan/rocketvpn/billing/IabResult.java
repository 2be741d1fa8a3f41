/*
 * Part of the stand-in for the store's in-app billing service, which can't be had here (see
 * README). Not the store's code.
 */
package com.jaldavan.rocketvpn.billing;

/**
 * A billing answer: response 0 is success, anything else a failure with its message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
