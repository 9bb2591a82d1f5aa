// Stand-in for the AMap SDK map UI settings: the plain map has no controls or gestures, so the switches do nothing.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
