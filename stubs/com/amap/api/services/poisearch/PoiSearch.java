// Stand-in for the AMap SDK POI search: answers three places named after the keyword around the bound's centre, code 1000, on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;

        /**
         * Type and city are dropped here; only the keyword names the places that are made up.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int size) {
        }

        public void setPageNum(int num) {
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        /**
         * Radius and distance sort are ignored here; the places are always fixed offsets from the
         * centre.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = 1; bound != null && i <= 3; i++) {
            LatLonPoint point = new LatLonPoint(bound.center.getLatitude() + i * 0.003, bound.center.getLongitude() + i * 0.002);
            pois.add(new PoiItem(point, query.keyword + i + "号",
                    String.format(Locale.US, "纬度%.4f 经度%.4f 附近", point.getLatitude(), point.getLongitude())));
        }
        final PoiResult result = new PoiResult(query, pois);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(result, 1000));
    }
}
