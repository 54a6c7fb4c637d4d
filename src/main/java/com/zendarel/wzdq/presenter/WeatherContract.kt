/*
 * Declares weather lookup by location or by IP and the view callbacks for start, weather data, or
 * failure.
 */
package com.zendarel.wzdq.presenter

import com.zendarel.wzdq.data.WeatherData

class WeatherContract {
    interface Presenter {
        fun getWeatherByLocation(location: String)
        fun getWeatherByIp(ip: String)
    }

    interface View {
        fun getWeatherSuccess(weatherData: WeatherData)
        fun getWeatherFail(status: String, msg: String)
        fun getWeatherStart()
    }
}
