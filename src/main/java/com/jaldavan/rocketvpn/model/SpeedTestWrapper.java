/*
 * Parses the speedTestVos array of a response into SpeedTestVo objects in array order, leaving the
 * list empty when the key is missing. A failing element ends the loop with earlier entries kept
 * and only prints the stack trace.
 */
package com.jaldavan.rocketvpn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTestWrapper extends BaseVo {

    private List speedTestVos = new ArrayList();

    public SpeedTestWrapper() {

    }

    public SpeedTestWrapper(JSONObject jsonObj) {
        try {
            if (jsonObj.has("speedTestVos")) {
                JSONArray jsonArr = jsonObj.getJSONArray("speedTestVos");
                for (int i = 0; i < jsonArr.length(); i++) {
                    speedTestVos.add(new SpeedTestVo(jsonArr.getJSONObject(i)));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public List<SpeedTestVo> getSpeedTestVos() {
        return speedTestVos;
    }

    public void setSpeedTestVos(List speedTestVos) {
        this.speedTestVos = speedTestVos;
    }
}
