// Stand-in for the AMap SDK weather request: a city and a kind (forecast is the one the app asks).
package com.amap.api.services.weather;

public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_FORECAST = 2;

    final String city;

    public WeatherSearchQuery(String city, int type) {
        this.city = city;
    }
}
