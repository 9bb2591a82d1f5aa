// Stand-in for the AMap SDK map view (renderer not available here): a plain view holding its AMap; markers and info windows are its children.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(AMap.NORMAL_COLOUR);
        setOnClickListener(v -> map.click());
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here; in the AMap SDK they drive the map renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
