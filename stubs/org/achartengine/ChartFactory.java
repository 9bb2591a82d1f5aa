// Stand-in for the achartengine chart library (not served here): makes the pie view.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
    public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
        // Unlike achartengine, slice and renderer counts may differ here.
        GraphicalView view = new GraphicalView(context, series, renderer);
        if (renderer.applyBackgroundColor) {
            view.setBackgroundColor(renderer.backgroundColor);
        }
        return view;
    }
}
