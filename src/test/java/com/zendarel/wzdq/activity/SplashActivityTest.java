/*
 * Runs SplashActivity to check its storage prompt and what each start fetches and sends.
 * startSettingsLanded is the shared wait condition: the fetched settings have reached SpManager
 * and the recommendation table. The first test follows the prompt through to a grant and a finish
 * with RESULT_OK. The second signs a user in through UserPresenter, leaves a crash log and a
 * bookmark, and checks the log is reported and cleared and that bookmarks sync across two starts.
 */
package com.zendarel.wzdq.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.data.UserData;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.BookmarkBean;
import com.zendarel.wzdq.db.dao.BookmarkBeanDao;
import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.presenter.UserContract;
import com.zendarel.wzdq.presenter.UserPresenter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Both permissions are requested together in this order, and are granted together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpManager sp = SpManager.INSTANCE;

    // What Splash fetches at every start has landed: forbidden sites, search recommendations, config and ad lists.
    private boolean startSettingsLanded() {
        // Expects exactly one forbidden site with id 2, two recommendations, the Baidu key and an
        // ad blacklist holding doubleclick.net. Any one of these missing keeps waitFor looping.
        return sp.getWebForbiddenList().size() == 1 && sp.getWebForbiddenList().get(0).getId() == 2
                && DaoSessionProvider.INSTANCE.getDaoSession().getSearchRecommendBeanDao().count() == 2
                && sp.getBaiduKey().equals("wzdq_baidu") && sp.getWebAdBlackList().contains("doubleclick.net");
    }

    @Test
    public void storagePromptUntilGrantedThenReturnsOk() {
        // Without storage granted, setup() leaves a prompt dialog showing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Confirming the prompt must lead to a request with code 0x1001 for both storage
        // permissions.
        prompt.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(0x1001, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // The grant is recorded on the application and then delivered through the callback, as the
        // system would deliver it.
        shadowOf(app).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(0x1001, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Advances the paused main looper by 2.5 s of simulated time, within which the finish is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // The start's fetches run off the main thread, so they are awaited after the finish.
        TestWzdqApp.waitFor(this::startSettingsLanded);
    }

    @Test
    public void startFetchesSettingsReportsTheCrashLogAndUploadsCloudData() {
        // Signed in as LoginActivity does it: the service creates the account, then the user is saved.
        List<UserData> user = new ArrayList<>();
        // Only the success callback records anything; the user it receives is the one saved below.
        new UserPresenter(new UserContract.View() {
            @Override public void createUserAccountSuccess(UserData userData) { user.add(userData); }
            @Override public void createUserAccountFail(String status, String msg) { }
            @Override public void createUserAccountStart() { }
        }).createUserAccount("uid-1", "qq", "Ann", "", "", "", "", "");
        TestWzdqApp.waitFor(() -> !user.isEmpty());
        sp.setUserData(user.get(0));
        // Saved before the start, so the start is expected to log it under MobclickAgent as "error
        // " plus the JSON and then clear it.
        sp.saveCrashLog("{\"log\":\"boom\"}");
        shadowOf(app).grantPermissions(STORAGE);
        BookmarkBeanDao bookmarks = DaoSessionProvider.INSTANCE.getDaoSession().getBookmarkBeanDao();
        bookmarks.insert(new BookmarkBean(null, "a", "A", "http://a.example/", "", "", "", null));

        // Storage is already granted, so this start skips the prompt.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("error {\"log\":\"boom\"}")));
        assertEquals("", sp.getCrashLog());
        // A non-empty last sync time marks the sync as done.
        TestWzdqApp.waitFor(() -> !sp.getLastSyncTime().isEmpty() && startSettingsLanded());

        // Another device of the same user: its own bookmark is uploaded, and both come back from the service.
        bookmarks.deleteAll();
        bookmarks.insert(new BookmarkBean(null, "b", "B", "http://b.example/", "", "", "", null));
        // Clearing the sync time makes the next start sync again, now with only bookmark b stored
        // locally.
        sp.setLastSyncTime("");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestWzdqApp.waitFor(() -> !sp.getLastSyncTime().isEmpty());
        HashSet<String> urls = new HashSet<>();
        for (BookmarkBean b : bookmarks.loadAll()) urls.add(b.getUrl());
        // Both bookmarks are stored locally afterwards: a was uploaded by the first start. A set
        // is used because the order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("http://a.example/", "http://b.example/")), urls);
    }
}
