/*
 * Application entry point that sets up the xUtils runtime, the global TornevelContext singleton
 * and a location client once per process. It then exposes the last known coordinates as strings,
 * which are used when building detail page URLs.
 */
package com.tornevel.lenglian;

import android.app.Application;
import android.location.Location;

import org.xutils.x;

/**
 * 描述：应用入口，初始化 xUtils、全局上下文和定位客户端
 */
public class TornevelApplication extends Application {

    /**
     * 定位客户端
     */
    public TornevelLocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        TornevelContext.getInstance().init(this);
        // Only constructed here; the coordinate getters return empty strings until start() has run
        // and a position reading exists.
        mLocationClient = new TornevelLocationClient(this);
    }

    /**
     * 经度，未知时为空字符串
     */
    public String getLongitude() {
        Location location = mLocationClient.getLastLocation();
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    /**
     * 纬度，未知时为空字符串
     */
    public String getLatitude() {
        Location location = mLocationClient.getLastLocation();
        return location == null ? "" : String.valueOf(location.getLatitude());
    }
}
