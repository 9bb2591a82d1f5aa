// Stand-in for the achartengine chart library (not served here): the pie's look; the settings
// that a plain pie has no use for are accepted and ignored.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    public int backgroundColor;
    public boolean applyBackgroundColor;

    public void setShowLegend(boolean show) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setMargins(int[] margins) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setLabelsColor(int color) {
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getColor(int index) {
        // A slice past the renderers gets grey here; achartengine instead refuses such a chart
        // when it is made.
        return index < renderers.size() ? renderers.get(index).color : 0xFF9E9E9E;
    }
}
