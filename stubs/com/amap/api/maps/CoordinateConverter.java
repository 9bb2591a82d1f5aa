// Stand-in for the AMap SDK coordinate converter: GPS points are taken as map points unchanged (no offset applied).
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private LatLng point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    /**
     * Returns the point unchanged, unlike the AMap SDK, which moves GPS points into the map's own
     * coordinates.
     */
    public LatLng convert() {
        return point;
    }
}
