/*
 * Feeds ConfigParamsObserver the same config 200 times, resetting the Umeng mark to 0 before each,
 * and counts how often the mark ends up as 1.
 */
package com.zendarel.wzdq.presenter;

import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.net.CommonObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** AndroidYoumeng is a percentage: the share of first starts that turn the Umeng mark on follows it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParamsObserverTest {
    @Test
    public void umengPercentageIsAChanceOutOfAHundred() {
        ConfigParamsObserver observer = new ConfigParamsObserver(CommonObserver.Companion.getDT_CODE_MSG_DATA());
        int on = 0;
        for (int i = 0; i < 200; i++) {
            SpManager.INSTANCE.setUmengMarkState(0);
            observer.onSuccess("{\"admob\":\"a\",\"pauseType\":1,\"AndroidYoumeng\":\"30\"}");
            if (SpManager.INSTANCE.getUmengMarkState() == 1) on++;
        }
        // With AndroidYoumeng at 30, about 60 of 200 tries are expected to turn the mark on. The
        // bounds of 21 to 99 leave room for chance.
        assertTrue("on " + on + " of 200", on > 20 && on < 100);
    }
}
