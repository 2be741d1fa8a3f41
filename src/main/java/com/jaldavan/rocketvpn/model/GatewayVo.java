/*
 * Holds one gateway's ip, location, cert and port, read from a JSON object or passed between
 * components as a Parcelable. Fields absent from the JSON stay null; a parse error stops reading
 * at that field, keeps what was already set and only prints the stack trace.
 */
package com.jaldavan.rocketvpn.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GatewayVo extends BaseVo implements Parcelable {

    private String ip;
    private String location;
    private String cert;
    private Integer port;

    public GatewayVo() {

    }

    public GatewayVo(JSONObject jsonObj) {
        try {
            if (jsonObj.has("ip")) {
                ip = jsonObj.getString("ip");
            }
            if (jsonObj.has("location")) {
                location = jsonObj.getString("location");
            }
            if (jsonObj.has("cert")) {
                cert = jsonObj.getString("cert");
            }
            if (jsonObj.has("port")) {
                port = jsonObj.getInt("port");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up the values.
     */
    public GatewayVo(Parcel in) {
        ip = in.readString();
        location = in.readString();
        cert = in.readString();
        // readValue gives back null for a port written as null by writeValue.
        port = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<GatewayVo> CREATOR = new Creator<GatewayVo>() {
        @Override
        public GatewayVo createFromParcel(Parcel in) {
            return new GatewayVo(in);
        }

        @Override
        public GatewayVo[] newArray(int size) {
            return new GatewayVo[size];
        }
    };

    public String getCert() {
        return cert;
    }

    public String getIp() {
        return ip;
    }

    public String getLocation() {
        return location;
    }

    public Integer getPort() {
        return port;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(location);
        dest.writeString(cert);
        // port may be null when the JSON had no port.
        dest.writeValue(port);
    }

}
