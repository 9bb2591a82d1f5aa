// Stand-in for the AMap SDK marker: keeps its options and shows as a small icon view on the map; a click on it reaches the map's marker listener.
package com.amap.api.maps.model;

import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final ImageView view;
    private MarkerOptions options;

    public Marker(AMap map, MarkerOptions options, ImageView view) {
        this.map = map;
        this.view = view;
        setMarkerOptions(options);
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        if (icon == null) {
            view.setImageDrawable(null);
        } else {
            icon.showIn(view);
        }
    }

    /**
     * Only the stored option changes; the icon view does not move, unlike the AMap SDK, which
     * redraws the marker at the new point.
     */
    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void setTitle(String title) {
        options.title = title;
        view.setContentDescription(title);
    }

    public void setRotateAngle(float angle) {
        view.setRotation(angle);
    }

    public void setPeriod(int period) {
    }

    public void showInfoWindow() {
        String title = options.title == null ? "" : options.title;
        map.showInfoWindow(this, options.snippet == null ? title : title + "\n" + options.snippet);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null, null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        hideInfoWindow();
        map.remove(this, view);
    }

    public void destroy() {
        remove();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setMarkerOptions(MarkerOptions options) {
        this.options = options;
        setIcon(options.icon);
        setTitle(options.title);
        view.setVisibility(options.visible ? View.VISIBLE : View.GONE);
    }
}
