/*
 * Passes an exception to the default uncaught-exception handler and checks what it leaves behind:
 * a BugData report saved as JSON, an alarm whose operation starts BrowserActivity, and an exit
 * with status 0. It then starts the browser from that intent and the splash the browser launches,
 * and expects the splash to log the report under MobclickAgent and clear it.
 */
package com.zendarel.wzdq.crash;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.zendarel.wzdq.activity.BrowserActivity;
import com.zendarel.wzdq.activity.SplashActivity;
import com.zendarel.wzdq.data.BugData;
import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.net.GsonProvider;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A crash as the app meets it: the handler WzdqApp installs saves the report and has the browser relaunched; the next start's splash reports it. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void aCrashIsSavedTheBrowserRelaunchedAndTheReportSentAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The handler ends the process once the relaunch is set; here the exit is stopped and seen.
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only checkExit acts. It turns System.exit into a
        // SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // Calling the handler directly delivers a crash without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the process goes on after the crash");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The earlier manager is restored even on failure, so later code can exit normally.
            System.setSecurityManager(before);
        }
        String report = SpManager.INSTANCE.getCrashLog();
        // The report is parsed with the app's own Gson, so its field names must match BugData.
        BugData bug = GsonProvider.INSTANCE.getGson().fromJson(report, BugData.class);
        assertEquals(app.getPackageName(), bug.getPkg());
        // The log starts with the exception's toString, class name and then message.
        assertTrue(bug.getLog().startsWith("java.lang.IllegalStateException: boom"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm relaunch = alarms.getNextScheduledAlarm();
        // Firing the pending intent as the alarm would shows which activity the relaunch starts.
        relaunch.operation.send();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), start.getComponent().getClassName());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, start).setup().get();
        // The browser starts the splash itself, and running that intent stands for the next start.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(browser).getNextStartedActivity()).setup();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("error " + report)));
        assertEquals("", SpManager.INSTANCE.getCrashLog());
    }
}
