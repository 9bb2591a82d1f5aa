// Stand-in for the AMap SDK location fix: a position and its city; error code 0 is a good fix.
package com.amap.api.location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final String city;

    AMapLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /**
     * Always 0 here, where the SDK's fix carries its real error code.
     */
    public int getErrorCode() {
        return 0;
    }
}
