/*
 * Drives the sign-in screen through a social sign-in, then follows the signed-in user into the
 * info screen and the cloud sync switches, and finally signs out. SpManager.INSTANCE holds the
 * user and the switches between screens, so every check reads it. TestWzdqApp.waitFor holds the
 * test until the login activity finishes after the account has been created.
 */
package com.zendarel.wzdq.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.data.UserData;
import com.zendarel.wzdq.manager.SpManager;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpManager sp = SpManager.INSTANCE;

    @Test
    public void weChatSignInCreatesTheAccountShowsTheUserStoresSyncSwitchesAndSignsOut() {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.weChat_login).performClick();
        // Sign-in finishes asynchronously, so the user is read only once the login screen has
        // closed.
        TestWzdqApp.waitFor(login::isFinishing);
        UserData user = sp.getUserData();
        // WeChat sign-in stores a WX user with these id and nickname values.
        assertEquals(new UserData("weixin-user", "", "WEIXIN user", "WX"), user);

        Activity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup().get();
        assertEquals("WEIXIN user", ((TextView) info.findViewById(R.id.nickName)).getText().toString());
        info.findViewById(R.id.cloudSyncBox).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        Activity sync = Robolectric.buildActivity(CloudSyncCheckActivity.class, next).setup().get();
        // History sync starts on, and tapping its switch turns it off while the bookmark and home
        // bookmark sync stay on.
        assertTrue(sp.isSyncHistoryOn());
        sync.findViewById(R.id.syncHistorySwitch).performClick();
        assertFalse(sp.isSyncHistoryOn());
        assertTrue(sp.isSyncBookmarkOn() && sp.isSyncHomeBookmarkOn());

        info.findViewById(R.id.exitAccount).performClick();
        // Signing out takes a confirmation; once confirmed, the stored user is cleared and the
        // info screen closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertNull(sp.getUserData());
        assertTrue(info.isFinishing());
    }

    @Test
    public void aProfileWithAnAgeThatIsNoNumberStillCreatesTheAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "qq-no-age");
        profile.put("name", "No age");
        profile.put("age", "");
        // Calls the profile handler directly with a profile whose age entry holds no number; the
        // account is still created under the given name.
        login.createUserByAuthData("QQ", profile);
        TestWzdqApp.waitFor(login::isFinishing);
        assertEquals("No age", sp.getUserData().getNickName());
    }
}
