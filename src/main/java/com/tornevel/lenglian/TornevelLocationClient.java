/*
 * Tracks the device's most recent position with the platform LocationManager. start seeds
 * lastLocation from the newest cached reading across the enabled providers and then subscribes to
 * each of them. After that, onLocationChanged overwrites the value with each update, and callers
 * read it through getLastLocation. stop unsubscribes this listener from every provider in one
 * call.
 */
package com.tornevel.lenglian;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 描述：定位客户端，基于系统 LocationManager，记录最近一次定位的经纬度
 */
public class TornevelLocationClient implements LocationListener {

    private LocationManager locationManager;
    private Location lastLocation;

    public TornevelLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 开始定位：先取各定位源最近的已知位置，再监听位置变化
     */
    public void start() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps whichever cached reading is newest, so an older provider cannot replace a
                // fresher one; for example, readings timed 1000 and 5000 leave the 5000 one.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
                // Asks for updates no more often than every 60 000 ms and only after at least 100
                // m of movement, delivered on the main looper.
                locationManager.requestLocationUpdates(provider, 60 * 1000, 100, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // 没有定位权限，经纬度保持未知
            e.printStackTrace();
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        locationManager.removeUpdates(this);
    }

    /**
     * 最近一次的位置，未知时为 null
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update replaces the stored position, whatever its provider or accuracy.
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
