package com.zendarel.wzdq.presenter;

import android.app.Application;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.manager.SpManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The update check sends the installed version: one below the service's minimum must update, the latest has none. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdatePresenterTest {
    private final List<String> results = new ArrayList<>();
    private final CheckUpdatePresenter presenter = new CheckUpdatePresenter(new CheckUpdateContract.View() {
        @Override public void checkUpdateStart() { }
        @Override public void onNoUpdate() { results.add("none"); }
        @Override public void onUpdateAvailable(boolean force, String versionName, String downloadUrl, String content) {
            results.add((force ? "forced " : "offered ") + versionName + " " + downloadUrl);
        }
        @Override public void checkUpdateFail(String status, String msg) { results.add("fail " + status); }
    });

    private void checkAs(String installedVersion) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installedVersion;
        presenter.checkUpdate();
        int before = results.size();
        TestWzdqApp.waitFor(() -> results.size() > before);
    }

    @Test
    public void oldVersionsMustUpdateAndTheLatestHasNone() {
        checkAs("0.9");
        checkAs("1.0");
        checkAs("1.2");
        String apk = SpManager.INSTANCE.getServiceUrl() + "files/wzdq-1.2.apk";
        assertEquals(Arrays.asList("forced 1.2 " + apk, "offered 1.2 " + apk, "none"), results);
    }
}
