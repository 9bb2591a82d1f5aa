// Stand-in for the AMap SDK reverse-geocoded address.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;

    /**
     * Empty here; AMap lists nearby roads.
     */
    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<RegeocodeRoad> getRoads() {
        return new ArrayList<>();
    }
}
