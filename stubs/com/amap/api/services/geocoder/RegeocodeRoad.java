// Stand-in for the AMap SDK road near a reverse-geocoded point (the stand-in knows no roads, so none is ever made).
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private String name;
    private String direction;
    private float distance;

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public float getDistance() {
        return distance;
    }
}
