// Stand-in for the achartengine chart library (not served here): the labelled values of a pie.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    public final List<String> labels = new ArrayList<>();
    public final List<Double> values = new ArrayList<>();

    /**
     * The title is dropped; achartengine keeps it.
     */
    public CategorySeries(String title) {
    }

    public void add(String label, double value) {
        labels.add(label);
        values.add(value);
    }
}
