// Stand-in for the AMap SDK map: keeps markers, circles, lines and camera; marker views and the info window are children of the map view.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final int NORMAL_COLOUR = 0xFFE9E5DC;
    private static final int SATELLITE_COLOUR = 0xFF3D4B3A;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /**
     * Empty here; in the AMap SDK it declares onFinish and onCancel, which are called when an
     * animation ends or is cancelled.
     */
    public interface CancelableCallback {
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean traffic;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private Marker infoMarker;
    private View infoWindow;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(this, options, icon);
        icon.setOnClickListener(v -> {
            if ((onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
                    && !marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        });
        // Every marker icon sits at the centre of the map, whatever its position, unlike the AMap
        // SDK, which draws each marker at its LatLng.
        view.addView(icon, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
            onCameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The camera moves at once here, the duration is ignored and the callback is never called,
     * unlike the AMap SDK, which animates the move.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        circles.clear();
        polylines.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? SATELLITE_COLOUR : NORMAL_COLOUR);
    }

    public boolean isTrafficEnabled() {
        return traffic;
    }

    /**
     * Only a flag here; no traffic layer is drawn, as the AMap SDK would draw.
     */
    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * The listener is not kept: it runs once, soon after, on the main thread, rather than when the
     * map finishes loading as in the AMap SDK.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onMapLoaded);
    }

    /**
     * Reports the camera target, not the point that was tapped, which is what the AMap SDK passes.
     */
    void click() {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(camera.target);
        }
    }

    /** For Marker: shows its info window over the map (the adapter's view, else the given text); null hides it. */
    public void showInfoWindow(Marker marker, CharSequence text) {
        view.removeView(infoWindow);
        infoMarker = marker;
        infoWindow = null;
        if (marker == null) {
            return;
        }
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (infoWindow == null) {
            TextView textView = new TextView(view.getContext());
            textView.setText(text);
            textView.setBackgroundColor(0xFFFFFFFF);
            infoWindow = textView;
        }
        view.addView(infoWindow, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /** For Marker: the marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoMarker;
    }

    /** For the overlays: forgets a removed marker, circle or line and drops its view, if any. */
    public void remove(Object overlay, View overlayView) {
        markers.remove(overlay);
        circles.remove(overlay);
        polylines.remove(overlay);
        view.removeView(overlayView);
    }
}
