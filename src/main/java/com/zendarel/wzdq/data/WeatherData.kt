package com.zendarel.wzdq.data

/** The weather shown on the home page: one day's entry of the service's weather list, with its city. */
class WeatherData {
    var currentCity: String = ""
    var pm25: Int = 0
    var weather: String = ""
    var temperature: String = ""
}
