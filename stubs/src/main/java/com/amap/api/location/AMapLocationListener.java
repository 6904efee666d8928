// Stands in for AMap location SDK 5.x's AMapLocationListener (com.amap.api.location).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
