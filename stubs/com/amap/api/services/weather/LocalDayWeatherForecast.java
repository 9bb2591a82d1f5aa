// Stand-in for the AMap SDK one-day forecast.
package com.amap.api.services.weather;

public class LocalDayWeatherForecast {
    private final String dayTemp;
    private final String nightTemp;
    private final String dayWeather;
    private final String nightWeather;

    LocalDayWeatherForecast(String dayTemp, String nightTemp, String dayWeather, String nightWeather) {
        this.dayTemp = dayTemp;
        this.nightTemp = nightTemp;
        this.dayWeather = dayWeather;
        this.nightWeather = nightWeather;
    }

    public String getDayTemp() {
        return dayTemp;
    }

    public String getNightTemp() {
        return nightTemp;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public String getNightWeather() {
        return nightWeather;
    }
}
