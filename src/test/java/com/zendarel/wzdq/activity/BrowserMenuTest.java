/*
 * Drives the browser's menu the way a user does, then checks what each entry leads to: a screen
 * being started, a dialog, a toast, stored preferences or database rows. Each test calls start()
 * first, which builds BrowserActivity from the launch intent and keeps its controller and the
 * splash intent it started. entry() and tap() open the menu with the toolbar button, then find a
 * row in the newest dialog by its visible text. Page loading and looper idling come from
 * BrowserActivityTest, and PlayerManager.INSTANCE is dismissed after every test.
 */
package com.zendarel.wzdq.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.data.UserData;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.BookmarkBean;
import com.zendarel.wzdq.db.bean.WebAdBean;
import com.zendarel.wzdq.db.bean.WebHistoryBean;
import com.zendarel.wzdq.db.dao.WebAdBeanDao;
import com.zendarel.wzdq.db.dao.WebHistoryBeanDao;
import com.zendarel.wzdq.fragment.BookmarkFragment;
import com.zendarel.wzdq.fragment.WebHistoryFragment;
import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.util.IdUtils;
import com.zendarel.wzdq.widget.FontSliderBar;
import com.zendarel.wzdq.widget.UpdateDialog;
import com.zendarel.wzdq.widget.browser.KingWeb;
import com.zendarel.wzdq.widget.browser.WzdqBrowser;
import com.zendarel.wzdq.widget.player.PlayerBox;
import com.zendarel.wzdq.widget.player.PlayerManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser's menu (its toolbar's menu button) and what its entries lead to, tapped as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {
    /**
     * One Robolectric application object serves the package manager, the string resources and the
     * system services in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); a test that reads it first gets null.
     */
    private ActivityController<BrowserActivity> controller;
    /**
     * The intent BrowserActivity started during setup; the update test answers it with
     * receiveResult to act as the splash returning.
     */
    private Intent splash;

    /**
     * The player is a singleton that outlives the activity, so it is closed after each test to
     * keep one test's video out of the next.
     */
    @After
    public void closePlayer() {
        PlayerManager.INSTANCE.dismiss();
    }

    /**
     * Setup runs the activity through create, start and resume; the half-second idle gives the
     * first page and posted work time to settle before any assertion.
     */
    private BrowserActivity start() {
        controller = Robolectric.buildActivity(BrowserActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Taken right after setup, so it is the first activity the browser launched.
        splash = shadowOf(controller.get()).getNextStartedActivity();
        idle(500);
        return controller.get();
    }

    // The page and looper helpers are BrowserActivityTest's
    private static void idle(long millis) {
        BrowserActivityTest.idle(millis);
    }

    private static WebView web(Activity activity) {
        return BrowserActivityTest.web(activity);
    }

    private static void load(WebView web, String url, String title) {
        BrowserActivityTest.load(web, url, title);
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, so idle(0) runs first to let
     * the adapter bind them; texts come back in on-screen order.
     */
    private static List<String> texts(RecyclerView list, int id) {
        idle(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private static View row(RecyclerView list, int id, String text) {
        // If no row shows this text, indexOf gives -1 and getChildAt(-1) returns null, so the
        // caller's click fails on a null view.
        return list.getChildAt(texts(list, id).indexOf(text));
    }

    /** The menu's entry with this name, in a menu opened with the toolbar's button. */
    private View entry(Activity browser, int name) {
        // Every call opens a fresh menu dialog, which is why tap() can be called again and again
        // without closing anything.
        browser.findViewById(R.id.menuBtn).performClick();
        // Looks only in the newest dialog, which is the menu just opened.
        return row(ShadowDialog.getLatestDialog().findViewById(R.id.menuList), R.id.menuText, app.getString(name));
    }

    private void tap(Activity browser, int name) {
        entry(browser, name).performClick();
        // Lets the work the entry posted finish before the test checks its effect.
        idle(0);
    }

    /**
     * The screen must be a BookmarkAndWebHistoryActivity, and its fragments must already have
     * views, so the activity must have gone through setup.
     */
    private static RecyclerView tab(Activity screen, Class<? extends Fragment> tab) {
        for (Fragment f : ((BookmarkAndWebHistoryActivity) screen).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.commonList);
        }
        // Fails the test when no fragment of the requested class is attached.
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @Test
    public void aFontSizeChosenIsKeptShownInThePreviewAndAppliedToPages() {
        BrowserActivity browser = start();
        load(web(browser), "http://one.example/", "One");
        tap(browser, R.string.fontSize);
        Intent open = shadowOf(browser).getNextStartedActivity();
        FontSizeSetActivity font = Robolectric.buildActivity(FontSizeSetActivity.class, open).setup().get();
        TextView preview = font.findViewById(R.id.previewText);
        // Sizes are compared in pixels: an sp size times scaledDensity.
        float sp = font.getResources().getDisplayMetrics().scaledDensity;
        // The preview starts at 16sp.
        assertEquals(16 * sp, preview.getTextSize(), 0.01);

        // A tap at the slider's right end picks the largest of the five sizes
        FontSliderBar slider = font.findViewById(R.id.fontSliderBar);
        long t = SystemClock.uptimeMillis();
        // An x of width - 1 puts the touch at the slider's last pixel; a down followed by an up 50
        // ms later counts as one tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, slider.getWidth() - 1, 10, 0));
        // 32sp is twice the 16sp default.
        assertEquals(32 * sp, preview.getTextSize(), 0.01);
        font.finish();

        // Pausing and resuming the browser makes it read the chosen size again: 32sp over 16sp
        // gives a text zoom of 200 percent.
        controller.pause().resume();
        assertEquals(200, web(browser).getSettings().getTextZoom());
        // A new settings screen built from the same intent shows 32sp again, so the choice was
        // stored and not just held by the first screen.
        FontSizeSetActivity again = Robolectric.buildActivity(FontSizeSetActivity.class, open).setup().get();
        assertEquals(32 * sp, ((TextView) again.findViewById(R.id.previewText)).getTextSize(), 0.01);
    }

    @Test
    public void shareCopiesThePagesLinkAndSendsThePlayersVideoToWeChat() throws Exception {
        BrowserActivity browser = start();
        load(web(browser), "http://one.example/", "One");
        tap(browser, R.string.share);
        Dialog board = ShadowDialog.getLatestDialog();
        row(board.findViewById(R.id.shareList), R.id.shareToText, "Copy link").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the current page's URL into the clipboard's first item.
        assertEquals("http://one.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
        // Choosing a target closes the share board.
        assertFalse(board.isShowing());

        String video = "http://videos.example/clip.mp4";
        // Registers a 60-second length for this URL with the shadow media player, so the player
        // can prepare the URL without a network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The page's video, as video.js hands it to the kingWeb bridge, plays in the floating player
        Object bridge = shadowOf(web(browser)).getJavascriptInterface("kingWeb");
        // The bridge method is called through reflection with setAccessible, the same way the page
        // script reaches it through the interface named kingWeb.
        java.lang.reflect.Method toPlay = bridge.getClass().getDeclaredMethod("toPlay", String.class);
        toPlay.setAccessible(true);
        // The payload is JSON: a source array holding the video URL, and a title.
        toPlay.invoke(bridge, "{\"source\":[\"" + video + "\"],\"title\":\"Clip\"}");
        idle(100);
        PlayerBox player = null;
        // The floating player is added directly to the window manager rather than to the
        // activity's layout, so it is looked for among the views the window manager shadow holds;
        // the last PlayerBox found is used.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(browser.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof PlayerBox) player = (PlayerBox) view;
        }
        // The player's own share button opens the same share board the menu uses.
        player.findViewById(net.telsario.videosdk.R.id.video_share).performClick();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.shareList), R.id.shareToText, "WeChat").performClick();
        // The share goes to the log tag UMShare; the message begins with the platform, the title
        // twice, then the video URL.
        assertTrue(ShadowLog.getLogsForTag("UMShare").stream().anyMatch(l -> l.msg.startsWith("share WEIXIN Clip | Clip | " + video)));
        idle(0);
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void installed(String version) {
        // Changes the installed versionName that the update check compares against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    @Test
    public void anUpdateIsOfferedAfterTheSplashAndAForcedOneCantBeDismissed() {
        BrowserActivity browser = start();
        String apk = SpManager.INSTANCE.getServiceUrl() + "files/wzdq-1.2.apk";
        // The update offer waits until the splash returns RESULT_OK.
        shadowOf(browser).receiveResult(splash, Activity.RESULT_OK, new Intent());
        TestWzdqApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offered = ShadowDialog.getLatestDialog();
        // The offered version is 1.2.
        assertEquals("New version: 1.2", text(offered, R.id.newVersionNameView));
        assertEquals("Faster pages and fewer ads.", text(offered, R.id.updateContentView));
        offered.findViewById(R.id.btn_cancel).performClick();
        assertFalse(offered.isShowing());
        // Cancelling the optional offer starts no download.
        assertNull(shadowOf(browser).getNextStartedActivity());

        // With 0.9 installed, the same 1.2 offer comes back without a cancel button.
        installed("0.9");
        tap(browser, R.string.checkUpdate);
        // The second condition waits for a new dialog, not the one already dismissed.
        TestWzdqApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog() != offered);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.btn_cancel).getVisibility());
        // Back is pressed on the forced dialog before the update button, and the final isShowing
        // check shows that back did not close it.
        forced.onBackPressed();
        forced.findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is handed to whatever app handles ACTION_VIEW for the APK URL, built from
        // the service URL and the file name.
        assertEquals(apk, download.getDataString());
        // The forced dialog stays open even after the download has started.
        assertTrue(forced.isShowing());

        forced.dismiss();
        // Once 1.2 is installed, a check only shows a toast and opens no dialog.
        installed("1.2");
        tap(browser, R.string.checkUpdate);
        TestWzdqApp.waitFor(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void blockedAdsListTheirSitesAndDeleteTheirRules() {
        WebAdBeanDao rules = DaoSessionProvider.INSTANCE.getDaoSession().getWebAdBeanDao();
        // Three rules over two domains; the list shows one row per domain.
        rules.insert(new WebAdBean(null, "one.example", "DIV", "ad1", "", "", "", ""));
        rules.insert(new WebAdBean(null, "one.example", "IMG", "ad2", "", "", "", ""));
        rules.insert(new WebAdBean(null, "two.example", "DIV", "ad3", "", "", "", ""));
        BrowserActivity browser = start();
        tap(browser, R.string.blockedAds);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.blockedAdList);
        assertEquals(Arrays.asList("one.example", "two.example"), texts(list, R.id.domain));

        // Deleting a domain's row removes every rule for that domain: both one.example rules go,
        // and only the two.example rule is left.
        row(list, R.id.domain, "one.example").findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("two.example"), texts(list, R.id.domain));
        assertEquals(1, rules.count());
        assertEquals("two.example", rules.loadAll().get(0).getDomain());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndSwitchesPersist() {
        BrowserActivity browser = start();
        tap(browser, R.string.bookmarkAndHistory);
        Intent bookmarks = shadowOf(browser).getNextStartedActivity();
        assertEquals(BookmarkAndWebHistoryActivity.class.getName(), bookmarks.getComponent().getClassName());
        // Sending back a result with a url extra makes the browser load that URL in the current
        // tab.
        shadowOf(browser).receiveResult(bookmarks, Activity.RESULT_OK, new Intent().putExtra("url", "http://picked.example/"));
        assertEquals("http://picked.example/", shadowOf(web(browser)).getLastLoadedUrl());

        // With no stored user, the user entry opens the login screen; once a user is stored it
        // opens the user info screen.
        tap(browser, R.string.userInfo);
        assertEquals(LoginActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        SpManager.INSTANCE.setUserData(new UserData("u1", "", "Ann", "QQ"));
        tap(browser, R.string.userInfo);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // A new download's dot stays on the downloads entry until the downloads screen is opened
        SpManager.INSTANCE.setDownloadNotifyShow(true);
        tap(browser, R.string.downloads);
        assertEquals(FileManagerActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // Opening the downloads screen clears the flag.
        assertFalse(SpManager.INSTANCE.isDownloadNotifyShow());
        tap(browser, R.string.searchEngine);
        assertEquals(SeCheckActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // Each switch is tapped once, in this order.
        int[] switches = {R.string.incognito, R.string.noImages, R.string.fullScreen, R.string.adBlock, R.string.pageRecovery};
        for (int name : switches) tap(browser, name);
        SpManager sp = SpManager.INSTANCE;
        // The expected values show the first three switches ending on and ad blocking and page
        // recovery ending off.
        assertEquals(Arrays.asList(true, true, true, false, false), Arrays.asList(sp.isIncognitoModeOn(), sp.isGraphFreeModeOn(),
                sp.isFullScreenModeOn(), sp.isAutoBlockWebAd(), sp.isPageRecovery()));
        // Turning on no-images mode also blocks network images in the current WebView right away,
        // not only in the stored setting.
        assertTrue(web(browser).getSettings().getBlockNetworkImage());
        // The menu shows a switch that is on as pressed
        assertTrue(entry(browser, R.string.incognito).findViewById(R.id.menuText).isPressed());
        assertFalse(entry(browser, R.string.adBlock).findViewById(R.id.menuText).isPressed());
    }

    @Test
    public void addBookmarkStoresTheCurrentPageForTheBookmarksList() throws Exception {
        BrowserActivity browser = start();
        // Before any page is loaded, the bookmark entry is disabled.
        assertFalse(entry(browser, R.string.addBookmark).findViewById(R.id.menuText).isEnabled());
        load(web(browser), "http://one.example/", "One");
        tap(browser, R.string.addBookmark);
        // Tapped twice on the same page, yet only one row is stored, so a page already bookmarked
        // is not added again.
        tap(browser, R.string.addBookmark);
        assertEquals("Added to bookmarks", ShadowToast.getTextOfLatestToast());
        List<BookmarkBean> stored = DaoSessionProvider.INSTANCE.getDaoSession().getBookmarkBeanDao().loadAll();
        assertEquals(1, stored.size());
        // The row's id is IdUtils' hash of the URL with the true flag.
        assertEquals(IdUtils.INSTANCE.hash("http://one.example/", true), stored.get(0).getUserWebID());
        // parse throws ParseException when the stored date does not match this pattern, which is
        // why the test declares throws Exception.
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS").parse(stored.get(0).getSaveDate());

        tap(browser, R.string.bookmarkAndHistory);
        Activity screen = Robolectric.buildActivity(BookmarkAndWebHistoryActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // The bookmarks tab lists the stored title.
        assertEquals(Arrays.asList("One"), texts(tab(screen, BookmarkFragment.class), R.id.titleView));
    }

    @Test
    public void afterTheCurrentTabIsClosedTheToolbarAndMenuFollowTheTabThatBecameCurrent() {
        BrowserActivity browser = start();
        WzdqBrowser tabs = BrowserActivityTest.browser(browser);
        // Builds three tabs: the home asset page, tab one which can go back and shows One, and a
        // third tab that is current.
        load(web(browser), "file:///android_asset/wzdqBrowser.html", "Home");
        tabs.addNewWeb(null, true);
        idle(1000);
        KingWeb one = tabs.currentWeb();
        // Marking tab one as able to go back lets the later back-button check tell which tab the
        // toolbar is following.
        shadowOf(one.browserWeb()).setCanGoBack(true);
        load(one.browserWeb(), "http://one.example/", "One");
        tabs.addNewWeb(null, true);
        idle(1000);
        load(web(browser), "https://quiet-lake.example.org/fish", "Quiet Lake Fish");

        // After the current third tab is closed, the toolbar's back button and the bookmark entry
        // both act on tab one.
        BrowserActivityTest.closeInOverview(browser, tabs.currentWeb());
        assertTrue(browser.findViewById(R.id.goBackBtn).isEnabled());
        tap(browser, R.string.addBookmark);
        assertEquals("One", DaoSessionProvider.INSTANCE.getDaoSession().getBookmarkBeanDao().loadAll().get(0).getTitle());

        // Closing tab one leaves the home tab, where back, add bookmark and share are all
        // disabled.
        BrowserActivityTest.closeInOverview(browser, one);
        assertFalse(browser.findViewById(R.id.goBackBtn).isEnabled());
        assertFalse(entry(browser, R.string.addBookmark).findViewById(R.id.menuText).isEnabled());
        assertFalse(entry(browser, R.string.share).findViewById(R.id.menuText).isEnabled());
    }

    @Test
    public void visitedPagesAreRecordedInHistoryExceptInIncognito() {
        BrowserActivity browser = start();
        WebView web = web(browser);
        load(web, "http://a.example/", "A");
        load(web, "http://b.example/", "B");
        // A second visit to a URL updates its row: the visit count becomes 2 and the title becomes
        // the newer one.
        load(web, "http://a.example/", "A again");
        // Switching back to a tab is no new visit to its page
        WzdqBrowser tabs = BrowserActivityTest.browser(browser);
        KingWeb first = tabs.currentWeb();
        tabs.addNewWeb(null, true);
        idle(1000);
        load(web(browser), "http://c.example/", "C");
        // Going back to the first tab reloads nothing into history, so a.example stays at two
        // visits.
        tabs.onWebChecked(first);
        idle(1000);
        // With incognito on, the secret page is not written, which leaves three rows for a, b and
        // c.
        SpManager.INSTANCE.setIncognitoModeOn(true);
        load(web(browser), "http://secret.example/", "Secret");

        WebHistoryBeanDao history = DaoSessionProvider.INSTANCE.getDaoSession().getWebHistoryBeanDao();
        assertEquals(3, history.count());
        WebHistoryBean a = history.queryBuilder().where(WebHistoryBeanDao.Properties.Url.eq("http://a.example/")).unique();
        assertEquals(2, a.getBrowseNum());
        assertEquals("A again", a.getTitle());

        tap(browser, R.string.bookmarkAndHistory);
        Activity screen = Robolectric.buildActivity(BookmarkAndWebHistoryActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = tab(screen, WebHistoryFragment.class);
        // History is ordered by most recent visit: c was visited last, a's second visit came after
        // b, and b comes last.
        assertEquals(Arrays.asList("http://c.example/", "http://a.example/", "http://b.example/"), texts(list, R.id.urlView));
    }
}
