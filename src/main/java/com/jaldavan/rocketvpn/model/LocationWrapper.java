/*
 * Parses a response holding an optional user and an array of locations, building a LocationVo for
 * each element in order. A parse failure stops reading, keeps what was already read and only
 * prints the stack trace, so the result may be partial.
 */
package com.jaldavan.rocketvpn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationWrapper extends BaseVo {

    private UserVo userVo;
    /**
     * Starts empty, so getLocations returns a list even when the JSON has no locations key.
     */
    private List locations = new ArrayList();

    public LocationWrapper() {

    }

    public LocationWrapper(JSONObject jsonObj) {
        try {
            if (jsonObj.has("userVo")) {
                JSONObject json = jsonObj.getJSONObject("userVo");
                userVo = new UserVo(json);
            }
            if (jsonObj.has("locations")) {
                JSONArray jsonArr = jsonObj.getJSONArray("locations");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    LocationVo data = new LocationVo(json);
                    locations.add(data);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public List getLocations() {
        return locations;
    }

    public UserVo getUserVo() {
        return userVo;
    }

    public void setLocations(List locations) {
        this.locations = locations;
    }

    public void setUserVo(UserVo userVo) {
        this.userVo = userVo;
    }
}
