// Stands in for AMap location SDK 5.x's AMapLocation: a fix with its place names; without a fix
// (no permission, no provider's fix) latitude and longitude are 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String country = "", city = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation() {
        super("amap");
    }

    public String getCountry() { return country; }

    public String getCity() { return city; }

    void setPlace(String country, String city) {
        this.country = country == null ? "" : country;
        this.city = city == null ? "" : city;
    }
}
