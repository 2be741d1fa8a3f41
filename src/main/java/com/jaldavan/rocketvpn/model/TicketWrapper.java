package com.jaldavan.rocketvpn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketWrapper extends BaseVo {

    private List ticketVos = new ArrayList();

    public TicketWrapper() {

    }

    /**
     * A failing entry stops the loop and keeps the tickets already added. A missing key leaves
     * the list empty.
     */
    public TicketWrapper(JSONObject jsonObj) {
        try {
            if (jsonObj.has("ticketVos")) {
                JSONArray jsonArr = jsonObj.getJSONArray("ticketVos");
                for (int i = 0; i < jsonArr.length(); i++) {
                    ticketVos.add(new TicketVo(jsonArr.getJSONObject(i)));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public List getTicketVos() {
        return ticketVos;
    }
}
