// Stand-in for the AMap SDK reverse-geocode request.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    /**
     * Radius and coordinate type are ignored here; the AMap SDK sends both with the query.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String coordType) {
        this.point = point;
    }
}
