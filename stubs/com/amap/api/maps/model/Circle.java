// Stand-in for the AMap SDK circle: keeps centre, radius and visibility on its map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {
    private final AMap map;
    private LatLng center;
    private double radius;
    private boolean visible = true;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this, null);
    }
}
