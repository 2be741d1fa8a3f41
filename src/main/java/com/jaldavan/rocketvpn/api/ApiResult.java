package com.jaldavan.rocketvpn.api;

/**
 * One API answer: status, message and the data that ApiUtil.parseResult built for the path.
 */
public class ApiResult {

    private int status;
    private String msg;
    private Object data;

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == ApiConstant.STATE_SUCCESS;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
