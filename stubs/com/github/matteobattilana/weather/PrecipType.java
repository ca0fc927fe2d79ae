// Stand-in for the precipitation kinds of the WeatherView library (com.github.matteobattilana.weather.PrecipType).
package com.github.matteobattilana.weather;

public enum PrecipType {
    CLEAR, RAIN, SNOW
}
