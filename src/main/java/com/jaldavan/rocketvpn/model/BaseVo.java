/*
 * Common abstract base for the JSON-parsed model classes; both constructors do nothing.
 */
package com.jaldavan.rocketvpn.model;

import org.json.JSONObject;

public abstract class  BaseVo {

    public BaseVo(){

    }

    public BaseVo(JSONObject jsonObj){

    }

}
