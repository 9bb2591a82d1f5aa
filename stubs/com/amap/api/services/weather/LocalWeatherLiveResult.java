// Stand-in for the AMap SDK live-weather result (never produced: the app asks for forecasts only).
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
}
