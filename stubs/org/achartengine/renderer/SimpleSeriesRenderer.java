// Stand-in for the achartengine chart library (not served here): the colour of one slice.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
    /**
     * Unset, it stays 0, fully transparent; achartengine defaults to blue.
     */
    int color;

    public void setColor(int color) {
        this.color = color;
    }
}
