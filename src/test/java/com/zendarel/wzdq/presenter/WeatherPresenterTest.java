/*
 * Asks WeatherPresenter for a known city and then an unknown one, one after the other. Each result
 * is recorded as city, pm25 and weather text, or as a failure status.
 */
package com.zendarel.wzdq.presenter;

import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.constant.ServerRetCode;
import com.zendarel.wzdq.data.WeatherData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Weather by city comes in {error, status, results}; an error number reaches the view as its status. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPresenterTest {
    @Test
    public void weatherByCityAndAnUnknownCity() {
        List<String> results = new ArrayList<>();
        WeatherPresenter presenter = new WeatherPresenter(new WeatherContract.View() {
            @Override public void getWeatherSuccess(WeatherData d) { results.add(d.getCurrentCity() + " " + d.getPm25() + " " + d.getWeather()); }
            @Override public void getWeatherFail(String status, String msg) { results.add("fail " + status); }
            @Override public void getWeatherStart() { }
        });
        presenter.getWeatherByLocation("上海");
        // Waiting before the second request keeps the two results in a fixed order for the list
        // comparison.
        TestWzdqApp.waitFor(() -> results.size() == 1);
        presenter.getWeatherByLocation("Atlantis");
        TestWzdqApp.waitFor(() -> results.size() == 2);
        // The unknown city arrives as the resource-not-found code rather than as an empty success.
        assertEquals(Arrays.asList("上海 40 多云", "fail " + ServerRetCode.RTCODE_SERVERRESNOTFOUND), results);
    }
}
