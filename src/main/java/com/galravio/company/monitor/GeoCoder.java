/*
 * Turns one map coordinate into a readable address with AMap's GeocodeSearch and hands the text to
 * a CoderResult callback. The constructor does all the setup and starts one asynchronous
 * reverse-geocode request. The reply comes back in onRegeocodeSearched, while forward-geocode
 * replies are ignored.
 */
package com.galravio.company.monitor;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;

public class GeoCoder implements GeocodeSearch.OnGeocodeSearchListener {
	private GeocodeSearch geocoderSearch;
	private CoderResult coderResult;

	public GeoCoder(Context context, LatLng target, CoderResult codeResult) {
		coderResult = codeResult;
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
		LatLonPoint latLonPoint = new LatLonPoint(target.latitude,
				target.longitude);

		// 设置异步逆地理编码请求
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is AMap's success code; any other code is dropped, so the callback never fires on
		// failure.
		if (rCode == 1000) {
			String result1 = "";
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				// Adds the nearest road in brackets to the formatted address, e.g. road "A路",
				// direction "东", distance 35.6 gives "...(A路的东方向约35米)", because the distance is
				// cut to an int.
				result1 = result.getRegeocodeAddress().getFormatAddress()
						+ (result.getRegeocodeAddress().getRoads().size() > 0 ? ("("
								+ result.getRegeocodeAddress().getRoads()
										.get(0).getName()
								+ "的"
								+ result.getRegeocodeAddress().getRoads().get(0)
										.getDirection()
								+ "方向约"
								+ ((int) result.getRegeocodeAddress().getRoads()
										.get(0).getDistance() == 0 ? ""
										: ((int) result.getRegeocodeAddress()
												.getRoads().get(0).getDistance() + "米)")))
								: "");
			}
			// Only a non-empty address reaches the caller, and the second argument is always
			// passed as an empty string.
			if (result1 != null && result1.length() > 0) {
				coderResult.address(result1, "");
			}
		}
	}
}
