/*
 * Persists app settings in one multi-process SharedPreferences file: an ordered list of API
 * gateway addresses, the chosen location, a cached location list, a user record, an email, a geo
 * string, a version and a device id. Address lists are stored as one semicolon-joined string and
 * objects as JSON text. Every write calls commit, so it completes before the method returns. get
 * shares one instance built from the first context it receives.
 */
package com.jaldavan.rocketvpn.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Config {

    private static final String KEY_API_GATEWAY = "KEY_API_GATEWAY";
    private static final String KEY_CURRENT_LOCATION = "KEY_CURRENT_LOCATION";
    private static final String KEY_CURRENT_LOCATION_NAME = "KEY_CURRENT_LOCATION_NAME";
    private static final String KEY_LOCATION_LIST = "KEY_LOCATION_LIST";
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static final String KEY_EMAIL = "KEY_EMAIL";
    private static final String KEY_GEO = "KEY_GEO";
    private static final String KEY_USERVO = "KEY_USERVO";
    private static final String KEY_VERSION = "KEY_VERSION";

    private static final String GATEWAY_1 = "203.0.113.1";
    private static final String GATEWAY_2 = "203.0.113.2";
    private static final String GATEWAY_3 = "203.0.113.3";
    private static final String GATEWAY_4 = "203.0.113.4";
    /**
     * Only addApiGateway applies this cap; reorderApiGateway saves lists of any length.
     */
    private static final int SAVED_GATEWAY_SIZE = 7;
    private static Config config;
    private Context context;

    private SharedPreferences pref;

    public Config(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("rocket_preference", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized Config get(Context context){
        if (config == null){
            config = new Config(context);
        }
        return config;
    }

    /**
     * Returns a new mutable list on each call, empty when nothing is stored.
     */
    private List getApiGatewaySaved(){
        String result = pref.getString(KEY_API_GATEWAY, "");
        return stringToList(result);
    }

    /**
     * Joins with ';' and no trailing separator, e.g. [a, b] gives "a;b"; entries must not contain
     * ';', since stringToList splits on it.
     */
    private String listToString(List list){
        StringBuilder sb = new StringBuilder();
        for (String temp : (List<String>) list){
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Drops empty pieces, so "" gives [] and "a;;b" gives [a, b].
     */
    private List stringToList(String str){
        List list = new ArrayList();
        if (str != null){
            String[] temp = str.split(";");
            if (temp.length > 0){
                for (String s: temp) {
                    if (s.length() > 0){
                        list.add(s);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Each new address not yet saved is put at the front, so new ones land in reverse order ahead
     * of the old, and a duplicate inside newList is added once. Example: saved [a, b], newList [c,
     * d] gives [d, c, a, b]. Cutting to the first seven then drops the oldest entries.
     */
    public void addApiGateway(List newList){
        List saved = getApiGatewaySaved();
        for (String temp : (List<String>) newList){
            if (!saved.contains(temp)){
                saved.add(0, temp);
            }
        }
        if (saved.size() > SAVED_GATEWAY_SIZE){
            saved = saved.subList(0, SAVED_GATEWAY_SIZE);
        }
        String result = listToString(saved);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_API_GATEWAY, result);
        editor.commit();
    }

    /**
     * Appends any of the four built-in gateways missing from the saved list, after the saved ones;
     * the additions are returned but not stored.
     */
    public List getApiGateway() {
        List saved = getApiGatewaySaved();
        if (!saved.contains(GATEWAY_1)){
            saved.add(GATEWAY_1);
        }
        if (!saved.contains(GATEWAY_2)){
            saved.add(GATEWAY_2);
        }
        if (!saved.contains(GATEWAY_3)){
            saved.add(GATEWAY_3);
        }
        if (!saved.contains(GATEWAY_4)){
            saved.add(GATEWAY_4);
        }
        return saved;
    }

    public String getCurrentLocation(){
        return pref.getString(KEY_CURRENT_LOCATION, null);
    }

    public String getCurrentLocationName(){
        return pref.getString(KEY_CURRENT_LOCATION_NAME, null);
    }

    public String getEmail(){
        return pref.getString(KEY_EMAIL, null);
    }

    /**
     * Unlike the other string getters, returns an empty string rather than null when unset.
     */
    public String getGeo(){
        return pref.getString(KEY_GEO, "");
    }

    /**
     * Never returns null: nothing stored gives an empty list, and bad JSON gives whatever entries
     * fromJsonString read before failing.
     */
    public List getLocationList() {
        String jsonString = pref.getString(KEY_LOCATION_LIST, null);
        if (jsonString != null) {
            try {
                return LocationVo.fromJsonString(jsonString);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return new ArrayList();
    }

    /**
     * Creates and stores a random UUID on the first call, so later calls return that same value.
     */
    public String getRandomDeviceId() {
        String deviceId = pref.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_DEVICE_ID, deviceId);
            editor.commit();
        }
        return deviceId;
    }

    /**
     * Returns null when no user is stored or the stored text fails to parse.
     */
    public UserVo getUserVo(){
        String jsonString = pref.getString(KEY_USERVO, null);
        if (jsonString != null){
            try {
                JSONObject json = new JSONObject(jsonString);
                UserVo userVo = new UserVo(json);
                return userVo;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getVersion(){
        return pref.getInt(KEY_VERSION, 0);
    }

    public void removeUserVo(){
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_USERVO);
        editor.commit();
    }

    /**
     * Moves the addresses in newList to the end in their given order, keeping the other saved ones
     * ahead in their old order; unsaved addresses in newList are added too. Example: saved [a, b,
     * c], newList [b, d] gives [a, c, b, d].
     */
    public void reorderApiGateway(List newList){
        List lastList = getApiGatewaySaved();
        List temp = new ArrayList();
        for (String str : (List<String>) lastList){
            if (!newList.contains(str)){
                temp.add(str);
            }
        }
        for (String str : (List<String>) newList){
            if (!temp.contains(str)){
                temp.add(str);
            }
        }
        String result = listToString(temp);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_API_GATEWAY, result);
        editor.commit();
    }

    public void setCurrentLocation(String location, String locationName) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_CURRENT_LOCATION, location);
        editor.putString(KEY_CURRENT_LOCATION_NAME, locationName);
        editor.commit();
    }

    public void setEmail(String email) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    public void setGeo(String geo) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_GEO, geo);
        editor.commit();
    }

    /**
     * An empty list is not written, so the earlier cached list stays.
     */
    public void setLocationList(List locationList) {
        if (locationList.size() > 0) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_LOCATION_LIST, LocationVo.toJsonString(locationList));
            editor.commit();
        }
    }

    /**
     * Also copies the user's email to the email key with a second commit; a null user changes
     * nothing.
     */
    public void setUserVo(UserVo userVo){
        if (userVo != null) {
            SharedPreferences.Editor editor = pref.edit();
            String jsonStr = userVo.getJson();
            editor.putString(KEY_USERVO, jsonStr);
            editor.commit();
            setEmail(userVo.getEmail());
        }
    }

    public void setVersion(int version) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_VERSION, version);
        editor.commit();
    }
}
