/*
 * Callbacks from LocationAdapter: a row was tapped, or a location was stored.
 */
package com.jaldavan.rocketvpn.activity.adapter;

import com.jaldavan.rocketvpn.model.LocationVo;

public interface LocationListener {

    void onLocationChanged(LocationVo location);

    void onLocationSaved(LocationVo location);
}
