// Stand-in for the AMap SDK weather service: answers a day of fine weather for the asked city (temperatures from its name), code 1000, on the main thread.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class WeatherSearch {
    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    /**
     * Always answers with a forecast, whatever kind the query asked for, unlike the AMap SDK,
     * which can also give live weather.
     */
    public void searchWeatherAsyn() {
        int day = 20 + Math.abs(String.valueOf(query.city).hashCode() % 12);
        final LocalWeatherForecastResult result = new LocalWeatherForecastResult(new LocalWeatherForecast(
                Collections.singletonList(new LocalDayWeatherForecast(String.valueOf(day), String.valueOf(day - 7), "晴", "多云"))));
        new Handler(Looper.getMainLooper()).post(() -> listener.onWeatherForecastSearched(result, 1000));
    }
}
