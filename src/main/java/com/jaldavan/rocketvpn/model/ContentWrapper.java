/*
 * Holds the HTML text read from the "content" key of an API answer, or set later through
 * setContent.
 */
package com.jaldavan.rocketvpn.model;

import org.json.JSONObject;

/**
 * An HTML page from the API (FAQ, privacy).
 */
public class ContentWrapper extends BaseVo {

    private String content;

    public ContentWrapper() {

    }

    public ContentWrapper(JSONObject jsonObj) {
        // A null jsonObj throws inside the try and is caught, leaving content null.
        try {
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
