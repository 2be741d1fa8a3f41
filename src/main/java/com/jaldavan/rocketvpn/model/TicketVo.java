/*
 * Carries one ticket or ticket message parsed from a JSON object; the screens read it through
 * getters, and only content and viewed can be changed afterwards.
 */
package com.jaldavan.rocketvpn.model;

import org.json.JSONObject;

/**
 * A ticket in the list, or one message of a ticket's detail.
 */
public class TicketVo extends BaseVo {

    private int id;
    private String content;
    private boolean fromUser;
    private boolean viewed;
    /**
     * Boxed so that an absent key leaves null rather than 0; DateUtil formats null as an empty
     * text.
     */
    private Long createTimeMills;

    public TicketVo() {

    }

    /**
     * A missing key keeps the default. A value of the wrong type stops parsing at that key.
     */
    public TicketVo(JSONObject jsonObj) {
        // A null jsonObj throws inside the try and is caught, so every field keeps its default: 0,
        // null or false.
        try {
            if (jsonObj.has("id")) {
                id = jsonObj.getInt("id");
            }
            if (jsonObj.has("content")) {
                content = jsonObj.getString("content");
            }
            if (jsonObj.has("fromUser")) {
                fromUser = jsonObj.getBoolean("fromUser");
            }
            if (jsonObj.has("viewed")) {
                viewed = jsonObj.getBoolean("viewed");
            }
            if (jsonObj.has("createTimeMills")) {
                createTimeMills = jsonObj.getLong("createTimeMills");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTimeMills() {
        return createTimeMills;
    }

    public boolean getFromUser() {
        return fromUser;
    }

    public int getId() {
        return id;
    }

    public boolean getViewed() {
        return viewed;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The only flag with a setter; fromUser and id stay as parsed.
     */
    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
