// Stand-in for the Tencent street-view SDK panorama: keeps the position it was given; with no imagery it never loads, so the listeners are not called.
package com.tencent.tencentmap.streetviewsdk;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(String panoramaId);
    }

    public interface OnStreetViewPanoramaFinishListner {
        void OnStreetViewPanoramaFinish(boolean success);
    }

    public interface OnStreetViewPanoramaCameraChangeListener {
        void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
    }

    private double latitude;
    private double longitude;

    StreetViewPanorama() {
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Listeners are ignored here, so none is ever called; the Tencent SDK calls them.
     */
    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
    }

    public void setOnStreetViewPanoramaFinishListener(OnStreetViewPanoramaFinishListner listener) {
    }

    public void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) {
    }

    /**
     * These settings are ignored here; the SDK applies them.
     */
    public void setPanningGesturesEnabled(boolean enabled) {
    }

    public void setIndoorGuidanceEnabled(boolean enabled) {
    }

    public void setStreetGalleryEnabled(boolean enabled) {
    }

    public void setScenceNameEnabled(boolean enabled) {
    }

    public void setIndoorLinkPoiEnabled(boolean enabled) {
    }

    public void setUserNavigationEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setStreetNamesEnabled(boolean enabled) {
    }
}
