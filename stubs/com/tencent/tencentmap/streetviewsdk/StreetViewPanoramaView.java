// Stand-in for the Tencent street-view SDK panorama view (renderer not available here): a plain view holding its panorama.
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StreetViewPanoramaView extends View {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF8A9BA8);
    }

    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
