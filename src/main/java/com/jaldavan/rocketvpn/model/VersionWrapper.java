/*
 * Parsed from the "version" key of an API answer, or set through setVersion.
 */
package com.jaldavan.rocketvpn.model;

import org.json.JSONObject;

/**
 * The latest version code that the API knows.
 */
public class VersionWrapper extends BaseVo {

    private int version;

    public VersionWrapper() {

    }

    public VersionWrapper(JSONObject jsonObj) {
        // A missing key, a null object or a failing parse leaves version at 0.
        try {
            if (jsonObj.has("version")) {
                version = jsonObj.getInt("version");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
