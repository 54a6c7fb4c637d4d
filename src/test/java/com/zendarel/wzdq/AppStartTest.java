/*
 * Starts the application under Robolectric and checks that WzdqApp's instance is the running
 * Application, that a CrashHandler is the default uncaught exception handler, and that the
 * launcher intent resolves to BrowserActivity.
 */
package com.zendarel.wzdq;

import android.content.Intent;
import com.zendarel.wzdq.activity.BrowserActivity;
import com.zendarel.wzdq.app.WzdqApp;
import com.zendarel.wzdq.crash.CrashHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndLaunchesTheBrowser() {
        WzdqApp app = (WzdqApp) RuntimeEnvironment.getApplication();
        assertEquals(app, WzdqApp.Companion.getInstance());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // launch is null when the manifest declares no launcher activity, and this line then
        // throws.
        assertEquals(BrowserActivity.class.getName(), launch.getComponent().getClassName());
    }
}
