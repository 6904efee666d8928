// Stands in for AMap location SDK 5.x's AMapLocation: a fix with its place names, or an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0, ERROR_CODE_FAILURE_LOCATION = 4, ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    private int errorCode;
    private String country = "", province = "", city = "";

    public AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode) {
        super("amap");
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }

    public String getCountry() { return country; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    void setPlace(String country, String province, String city) {
        this.country = country == null ? "" : country;
        this.province = province == null ? "" : province;
        this.city = city == null ? "" : city;
    }
}
