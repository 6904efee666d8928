// Stands in for AMap location SDK 5.x's AMapLocationClient: fixes come from the platform's
// LocationManager (the newest last-known fix of its providers) and are named by its Geocoder;
// answers arrive on the main thread, once or every interval until stopLocation.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void startLocation() {
        main.removeCallbacks(locate);
        main.post(locate);
    }

    public void stopLocation() { main.removeCallbacks(locate); }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!option.isOnceLocation()) main.postDelayed(locate, option.getInterval());
        if (listener != null) listener.onLocationChanged(fix());
    }

    /** The place-name service every client asks (one per application). */
    public static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null || !context.getApplicationContext().equals(geocoderContext)) {
            geocoderContext = context.getApplicationContext();
            geocoder = new Geocoder(geocoderContext, Locale.CHINA);
        }
        return geocoder;
    }

    private AMapLocation fix() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a location permission this stub returns an empty location at 0,0 and has no
            // error code to explain it, whereas AMap's AMapLocation reports a nonzero getErrorCode
            // when locating fails.
            return new AMapLocation();
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Only the providers' cached last-known fixes are read and no new fix is requested, so a
        // fix can be old or absent, while AMap's client locates actively.
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        if (newest == null) return new AMapLocation();
        AMapLocation fix = new AMapLocation(newest);
        try {
            List<Address> places = geocoder(context).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
            if (places != null && !places.isEmpty()) {
                Address a = places.get(0);
                fix.setPlace(a.getCountryName(), a.getLocality());
            }
        } catch (IOException e) {
            // no place names: the fix keeps its coordinates only
        }
        return fix;
    }
}
