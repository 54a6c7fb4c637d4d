/*
 * Fetches weather by location or by IP through ApiClient and reports to an optional view:
 * getWeatherStart first, then getWeatherSuccess or getWeatherFail from the observer callbacks.
 * Both paths parse the reply the same way: the first object of a JSON array supplies the city and
 * pm25, and the first weather_data entry is mapped by Gson into WeatherData. With a null view the
 * request still runs, but nothing is reported.
 */
package com.zendarel.wzdq.presenter

import com.google.gson.JsonSyntaxException
import com.zendarel.wzdq.api.ApiClient
import com.zendarel.wzdq.data.WeatherData
import com.zendarel.wzdq.net.CommonObserver
import com.zendarel.wzdq.net.GsonProvider
import org.json.JSONArray
import org.json.JSONException

class WeatherPresenter(private val mView: WeatherContract.View? = null) : WeatherContract.Presenter {

    override fun getWeatherByLocation(location: String) {

        mView?.getWeatherStart()

        ApiClient().getWeatherByLocation(location, object : CommonObserver(CommonObserver.DT_ERROR_STATUS_RESULTS) {

            override fun onSuccess(retString: String) {

                try {
                    // An empty array or a first element that is not an object throws JSONException
                    // here, which ends in the failure branch below.
                    val dataObject = JSONArray(retString).getJSONObject(0)

                    val currentCity = dataObject.getString("currentCity")
                    // getInt accepts a number or a numeric string; anything else throws
                    // JSONException.
                    val pm25 = dataObject.getInt("pm25")
                    // getString returns the first entry as JSON text even when it is an object, so
                    // Gson can parse it next.
                    val weatherInfoStr = dataObject.getJSONArray("weather_data").getString(0)

                    val model: WeatherData = GsonProvider.gson.fromJson(weatherInfoStr, WeatherData::class.java)

                    // The city and pm25 sit outside weather_data, so they are copied onto the
                    // Gson-built model afterwards.
                    model.currentCity = currentCity
                    model.pm25 = pm25

                    mView?.getWeatherSuccess(model)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Parse failures from org.json and from Gson both map to status -404 with a
                    // fixed message, so the view can't tell which field failed.
                    mView?.getWeatherFail("-404", "json exception")
                } catch (e: JsonSyntaxException) {
                    mView?.getWeatherFail("-404", "json exception")
                }

            }

            override fun onError(status: String, msg: String) {
                // Request errors pass the observer's status and message through unchanged.
                mView?.getWeatherFail(status, msg)
            }

        })
    }

    /**
     * Same flow and parsing as getWeatherByLocation; only the ApiClient call takes an IP instead.
     */
    override fun getWeatherByIp(ip: String) {
        mView?.getWeatherStart()

        ApiClient().getWeatherByIp(ip, object : CommonObserver(CommonObserver.DT_ERROR_STATUS_RESULTS) {

            override fun onSuccess(retString: String) {

                try {
                    val dataObject = JSONArray(retString).getJSONObject(0)

                    val currentCity = dataObject.getString("currentCity")
                    val pm25 = dataObject.getInt("pm25")
                    val weatherInfoStr = dataObject.getJSONArray("weather_data").getString(0)

                    val model: WeatherData = GsonProvider.gson.fromJson(weatherInfoStr, WeatherData::class.java)

                    model.currentCity = currentCity
                    model.pm25 = pm25

                    mView?.getWeatherSuccess(model)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mView?.getWeatherFail("-404", "json exception")
                } catch (e: JsonSyntaxException) {
                    mView?.getWeatherFail("-404", "json exception")
                }

            }

            override fun onError(status: String, msg: String) {
                mView?.getWeatherFail(status, msg)
            }

        })
    }
}
