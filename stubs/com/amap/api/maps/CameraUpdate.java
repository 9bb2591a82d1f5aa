// Stand-in for the AMap SDK camera update: the camera it leads to (a NaN zoom keeps the current zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition to;

    CameraUpdate(CameraPosition to) {
        this.to = to;
    }

    CameraPosition apply(CameraPosition current) {
        return new CameraPosition(to.target, Float.isNaN(to.zoom) ? current.zoom : to.zoom, to.tilt, to.bearing);
    }
}
