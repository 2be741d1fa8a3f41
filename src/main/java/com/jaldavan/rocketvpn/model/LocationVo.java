/*
 * Describes one server location with country, names and a speed, and converts lists of them to and
 * from a JSON array string used for caching. Two instances are equal when they share a non-null
 * location, so list lookups match by location alone. The speedTest flag is neither read from nor
 * written to JSON, so it is false again after a round trip.
 */
package com.jaldavan.rocketvpn.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationVo extends BaseVo {

    private String country;
    private String location;
    private String name;
    private String nameLocale;
    private double speed = 0D;
    private boolean speedTest = false;

    public LocationVo() {

    }

    /**
     * A missing speed keeps the default 0; a parse error stops reading at that field.
     */
    public LocationVo(JSONObject jsonObj) {
        try {
            if (jsonObj.has("location")) {
                location = jsonObj.getString("location");
            }
            if (jsonObj.has("country")) {
                country = jsonObj.getString("country");
            }
            if (jsonObj.has("name")) {
                name = jsonObj.getString("name");
            }
            if (jsonObj.has("nameLocale")) {
                nameLocale = jsonObj.getString("nameLocale");
            }
            if (jsonObj.has("speed")) {
                speed = jsonObj.getDouble("speed");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the elements read before any error, possibly none, and never throws.
     */
    public static List fromJsonString(String str) {
        List list = new ArrayList();
        try {
            JSONArray jsonArr = new JSONArray(str);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.getJSONObject(i);
                LocationVo data = new LocationVo(json);
                list.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Null fields are left out, since JSONObject.put removes the key for a null value; a
     * non-finite speed makes put throw, which returns null.
     */
    private JSONObject getJsonObj(){
        try {
            JSONObject json = new JSONObject();
            json.put("location", location);
            json.put("country", country);
            json.put("name", name);
            json.put("nameLocale", nameLocale);
            json.put("speed", speed);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skips entries whose JSON cannot be built; getJsonObj runs twice per entry, once to test and
     * once to add.
     */
    public static String toJsonString(List list){
        JSONArray jsonArr = new JSONArray();
        for (LocationVo data : (List<LocationVo>) list){
            if (data.getJsonObj() != null){
                jsonArr.put(data.getJsonObj());
            }
        }
        return jsonArr.toString();
    }

    /**
     * An instance with a null location is equal to nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocationVo){
            if (location != null && location.equals( ((LocationVo)obj).getLocation()) ){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only location, matching equals; a null location hashes to 0.
        return location != null ? location.hashCode() : 0;
    }

    public String getCountry() {
        return country;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getNameLocale() {
        return nameLocale;
    }

    public double getSpeed(){
        return speed;
    }

    public boolean getSpeedTest(){
        return speedTest;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameLocale(String nameLocale) {
        this.nameLocale = nameLocale;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSpeedTest(boolean speedTest) {
        this.speedTest = speedTest;
    }
}
