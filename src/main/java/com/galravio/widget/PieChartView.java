/*
 * Builds an achartengine pie chart view from parallel arrays of values, labels and colours.
 * setPieChart stores the context in a static field before building the renderer. The renderer
 * reads its text size from that field, so it depends on that call order.
 */
package com.galravio.widget;

import android.content.Context;
import android.graphics.Color;

import com.galravio.cloud_lgcl.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChartView{
	private static Context mContext;	
	public static GraphicalView setPieChart(Context context,double[] values,String[] labels,int[] color){	
	    mContext = context;
		CategorySeries mSeries = buildCategoryDataset(null, values, labels);		
		DefaultRenderer mRenderer = buildCategoryRenderer(color);			    
		return ChartFactory.getPieChartView(context, mSeries, mRenderer);
	}
	
		
	protected static CategorySeries buildCategoryDataset(String title, double[] values,String[] mLabels) {	    
	    CategorySeries series = new CategorySeries(title);
	    // The slice count follows mLabels, so values needs at least as many entries.
	    for (int k = 0; k < mLabels.length; k++) {
	      series.add(mLabels[k], values[k]);
	    }
	    return series;
	  }
	
	protected static DefaultRenderer buildCategoryRenderer(int[] color) {		
		DefaultRenderer renderer = new DefaultRenderer();
		// Reads the static mContext, which only setPieChart assigns.
		int txtSize = (int) mContext.getResources().getDimension(R.dimen.px_28);		
		renderer.setShowLegend(false);
		renderer.setZoomEnabled(false);
		renderer.setLabelsTextSize(txtSize);//文字内容大小
		renderer.setLabelsColor(Color.parseColor("#696969"));
		renderer.setPanEnabled(false);//不允许移动图形
		renderer.setClickEnabled(true);//允许点击事件  
		renderer.setBackgroundColor(Color.WHITE);  
		renderer.setApplyBackgroundColor(true); 
		// Margins in pixels, in achartengine's top, left, bottom, right order.
		int margins[] = {20,20,90,20};
		renderer.setMargins(margins);
		// One series renderer is added per colour, and colours are matched to slices by index.
		for (int c : color) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(c);
			renderer.addSeriesRenderer(r);
		}
	    return renderer;
	 }
}
