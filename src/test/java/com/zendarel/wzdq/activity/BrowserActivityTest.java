/*
 * Robolectric tests of BrowserActivity, started with the launch intent the package manager gives
 * for the app. Helpers reach the WzdqBrowser inside browserBox, its KingWeb tabs inside webBox,
 * and the current tab's WebView. Robolectric's WebView loads nothing, so load() replays the client
 * callbacks a real page load would fire. Tests then drive taps, touch drags, activity results, URL
 * overrides, request interception and JS bridge calls made through reflection. They check views,
 * started intents, dialogs, and what was saved in SpManager and the DAO session. ShadowWebView
 * records the last loaded URL and the last evaluated script, and most assertions read these.
 */
package com.zendarel.wzdq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.data.WebData;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.WebAdBean;
import com.zendarel.wzdq.db.dao.HomeBookmarkBeanDao;
import com.zendarel.wzdq.manager.AdBlockManager;
import com.zendarel.wzdq.manager.JsManager;
import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.widget.browser.BrowserHome;
import com.zendarel.wzdq.widget.browser.KingWeb;
import com.zendarel.wzdq.widget.browser.WzdqBrowser;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser as it starts from the manifest, with its tabs' WebViews driven as a real WebView would drive them. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * A fresh tab loads this asset. The start and clear-all tests compare the last loaded URL with
     * it.
     */
    private static final String HOME = "file:///android_asset/wzdqBrowser.html";

    private BrowserActivity start() {
        // The launch intent comes from the package manager, so the activity starts with the intent
        // the manifest declares for launching the app.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        BrowserActivity activity = (BrowserActivity) Robolectric.buildActivity(BrowserActivity.class, launch).setup().get();
        // Lets posted work from startup that is due within half a second run before the test
        // begins.
        idle(500);
        return activity;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task due in that window, such as
        // delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static WzdqBrowser browser(Activity activity) {
        // The browser is the first child of browserBox.
        return (WzdqBrowser) ((ViewGroup) activity.findViewById(R.id.browserBox)).getChildAt(0);
    }

    private static ViewGroup tabs(Activity activity) {
        return activity.findViewById(R.id.webBox);
    }

    static WebView web(Activity activity) {
        // The WebView of whichever tab the browser holds as current at the moment of the call.
        return browser(activity).currentWeb().browserWeb();
    }

    private static String text(Activity activity, int id) {
        // This overload searches the whole activity; the View overload below searches inside one
        // tab or dialog.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What a WebView does as it loads a page: the page starts, gets its title and finishes. */
    static void load(WebView web, String url, String title) {
        ShadowWebView shadow = shadowOf(web);
        // loadUrl only records the URL in the shadow. The calls after it fire the clients the
        // browser registered, in a real load's order: started, title, progress 100, finished.
        web.loadUrl(url);
        shadow.getWebViewClient().onPageStarted(web, url, null);
        shadow.getWebChromeClient().onReceivedTitle(web, title);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, url);
    }

    /** Closes a tab as a user does: in the tabs overview, its cover dragged far up. */
    static void closeInOverview(Activity activity, KingWeb tab) {
        // Tapping the tab counter opens the overview, and the idle lets its animation finish
        // before the drag.
        activity.findViewById(R.id.tabCountView).performClick();
        idle(500);
        View cover = tab.findViewById(R.id.cover);
        // Every event shares down time t. The finger moves from y 600 to 300 to 0 over 150ms and
        // lifts at 0, a far upward drag of the cover.
        long t = 0;
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 0, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 0, 0));
        // A full second of idling lets the close animation finish and the tab leave webBox.
        idle(1000);
    }

    private static WebResourceRequest request(final String url) {
        // A main-frame GET with a user gesture, no redirect and no headers. Tests pass it to
        // shouldOverrideUrlLoading and shouldInterceptRequest.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Calls a JS bridge of the page as the page's script does. */
    private static void callBridge(WebView web, String name, String method, String... args) throws Exception {
        // Gets the object the browser registered under this name with addJavascriptInterface.
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        // The method is looked up by name and by as many String parameters as there are arguments,
        // so the bridge method's parameters must all be Strings.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getDeclaredMethod(method, types);
        // setAccessible lets the call go through even when the bridge class or method is not
        // public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void startsOnTheHomePage() {
        BrowserActivity activity = start();
        assertEquals(1, tabs(activity).getChildCount());
        assertEquals(HOME, shadowOf(web(activity)).getLastLoadedUrl());
        // homePageBox of the single tab is visible and holds the BrowserHome view.
        FrameLayout home = tabs(activity).getChildAt(0).findViewById(R.id.homePageBox);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertTrue(home.getChildAt(0) instanceof BrowserHome);
        assertEquals("1", text(activity, R.id.tabCountView));
    }

    @Test
    public void aUrlFromTheEditorLoadsInTheCurrentTabAndBackGoesToThePageFirst() {
        BrowserActivity activity = start();
        // The home page's search box opens the search screen, whose "url" loads in the current tab
        tabs(activity).getChildAt(0).findViewById(R.id.homeSearchBox).performClick();
        // The search box may start other activities first. The loop skips recorded starts until it
        // reaches the SearchActivity intent.
        Intent editor;
        do {
            editor = shadowOf(activity).getNextStartedActivity();
        } while (!SearchActivity.class.getName().equals(editor.getComponent().getClassName()));
        // Returns a "url" extra, as the search screen would, and the browser loads it into the
        // current tab.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("url", "http://site.example/a"));
        WebView web = web(activity);
        assertEquals("http://site.example/a", shadowOf(web).getLastLoadedUrl());

        // Set before the load callbacks run, because goBackBtn is checked as enabled right after
        // them.
        shadowOf(web).setCanGoBack(true);
        load(web, "http://site.example/a", "Page A");
        assertEquals("Page A", text(tabs(activity).getChildAt(0), R.id.webTitle));
        assertTrue(activity.findViewById(R.id.goBackBtn).isEnabled());

        activity.onBackPressed();
        // With history to go back to, the back key goes back once in the page instead of closing.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        // Once the WebView can no longer go back, the back key finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static String text(View view, int id) {
        // Looks up the text view inside the given view, so each tab's or dialog's own copy of an
        // id is read.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsOpenSwitchCloseAndClearAll() {
        BrowserActivity activity = start();
        load(web(activity), "http://one.example/", "One");
        activity.findViewById(R.id.tabCountView).performClick();
        idle(500);
        // Tapping the tab counter switches to the overview, whose windowToolbar becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.windowToolbar).getVisibility());

        activity.findViewById(R.id.newTabBtn).performClick();
        idle(1000);
        assertEquals(2, tabs(activity).getChildCount());
        assertEquals("2", text(activity, R.id.tabCountView));
        KingWeb second = (KingWeb) tabs(activity).getChildAt(1);
        // A new tab becomes current, and the counter follows the number of tabs in webBox.
        assertSame(second, browser(activity).currentWeb());
        load(second.browserWeb(), "http://two.example/", "Two");

        // In the overview a tap on a tab's cover switches to it
        activity.findViewById(R.id.tabCountView).performClick();
        idle(500);
        KingWeb first = (KingWeb) tabs(activity).getChildAt(0);
        // In the overview, a tap on a tab's cover makes that tab current and brings back the
        // browse toolbar.
        first.findViewById(R.id.cover).performClick();
        idle(1000);
        assertSame(first, browser(activity).currentWeb());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browseToolbar).getVisibility());

        // Dragging the second tab's cover closes that tab, leaving one tab and a counter of "1".
        closeInOverview(activity, second);
        assertEquals(1, tabs(activity).getChildCount());
        assertEquals("1", text(activity, R.id.tabCountView));

        activity.findViewById(R.id.newTabBtn).performClick();
        idle(1000);
        activity.findViewById(R.id.tabCountView).performClick();
        idle(500);
        activity.findViewById(R.id.clearAllTabsBtn).performClick();
        idle(1500);
        // Clear all still leaves one tab, loaded with the home page.
        assertEquals(1, tabs(activity).getChildCount());
        assertEquals(HOME, shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void savedTabsComeBackAtTheNextStart() {
        // The saved list holds two entries. The second one, built with true, is the tab the
        // assertions expect to be current after the restart.
        SpManager.INSTANCE.setWzdqBrowserData(Arrays.asList(new WebData("http://one.example/", "One", false),
                new WebData("http://two.example/", "Two", true)));
        BrowserActivity activity = start();
        // The restored tabs take longer to set up, so three more seconds run before anything is
        // checked.
        idle(3000);
        assertEquals(2, tabs(activity).getChildCount());
        assertSame(tabs(activity).getChildAt(1), browser(activity).currentWeb());
        assertEquals("http://one.example/", shadowOf(((KingWeb) tabs(activity).getChildAt(0)).browserWeb()).getLastLoadedUrl());
        assertEquals("http://two.example/", shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals("2", text(activity, R.id.tabCountView));
    }

    @Test
    public void theLongPressMenuOpensALinkInABackgroundTabAndSavesAnImage() {
        BrowserActivity activity = start();
        load(web(activity), "http://one.example/", "One");
        // A link URL with no hit result opens the long-press dialog for that link.
        activity.handleWebClick("one.example", 10f, 20f, "http://one.example/next", null);
        ShadowDialog.getLatestDialog().findViewById(R.id.openInBack).performClick();
        // openInBack adds a second tab that loads the link, while the current tab keeps its page.
        idle(3000);
        assertEquals(2, tabs(activity).getChildCount());
        KingWeb background = (KingWeb) tabs(activity).getChildAt(1);
        assertEquals("http://one.example/next", shadowOf(background.browserWeb()).getLastLoadedUrl());
        assertEquals("http://one.example/", shadowOf(web(activity)).getLastLoadedUrl());

        // The SDK offers no public way to build a HitTestResult or set its fields, so Robolectric
        // creates the instance and reflection sets the image type and the image URL.
        WebView.HitTestResult image = org.robolectric.shadow.api.Shadow.newInstanceOf(WebView.HitTestResult.class);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(image, "setType",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, WebView.HitTestResult.IMAGE_TYPE));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(image, "setExtra",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "http://one.example/cat.png"));
        // With an image hit result, the dialog offers saveImage, which starts DownloadService with
        // the image URL in its "url" extra.
        activity.handleWebClick("one.example", 10f, 20f, null, image);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveImage).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(com.zendarel.wzdq.service.DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://one.example/cat.png", download.getStringExtra("url"));
    }

    @Test
    public void aForbiddenLinkShowsTheForbiddenPage() {
        BrowserActivity activity = start();
        WebView web = web(activity);
        load(web, "http://one.example/", "One");
        // For this host the client claims the load by returning true and loads the forbidden-page
        // asset instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("http://forbidden.example/")));
        assertEquals("file:///android_asset/forbiddenpage.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mailAndOtherAppsLinksGoToIntents() {
        BrowserActivity activity = start();
        WebView web = web(activity);
        load(web, "http://one.example/", "One");
        // Starts recorded during startup are dropped, so the next started activity is the one the
        // mailto link causes.
        shadowOf(activity).clearNextStartedActivities();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("mailto:ann@one.example?subject=Hi")));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto link becomes an ACTION_SEND intent with the address part of the link in
        // EXTRA_EMAIL.
        assertEquals("ann@one.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("market://details?id=app")));
        // A link for another app starts nothing until the user confirms in the dialog; after
        // confirming, an ACTION_VIEW intent with the same URL is sent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("market://details?id=app", app.getDataString());
    }

    @Test
    public void twoRefusalsStopThePromptForAnotherAppsLinks() {
        BrowserActivity activity = start();
        WebView web = web(activity);
        load(web, "http://one.example/", "One");
        // Two prompts are refused one after the other with cancel.
        for (int i = 0; i < 2; i++) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("market://details?id=app")));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        }
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("market://details?id=app")));
        // The third link is still claimed, but no new dialog is shown, since the latest dialog is
        // the same object as before.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anIntentLinkStartsTheAppItNames() {
        ComponentName scanner = new ComponentName("org.example.scanner", "org.example.scanner.Scan");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("zxing");
        // Registers an activity in another package that handles VIEW for the zxing scheme.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any started
        // intent that resolves to no activity, so the intent built from the link has to match this
        // registration.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        BrowserActivity activity = start();
        WebView web = web(activity);
        load(web, "http://one.example/", "One");
        shadowOf(activity).clearNextStartedActivities();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("intent://scan/#Intent;scheme=zxing;package=org.example.scanner;end")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        // The intent URI is parsed into a zxing data URI and a target package. No toast is
        // expected.
        assertEquals("zxing://scan/", app.getDataString());
        assertEquals("org.example.scanner", app.getPackage());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageAskingForTheLocationGetsTheUsersAnswer() {
        BrowserActivity activity = start();
        WebView web = web(activity);
        // A one-element array holds the answer the anonymous callback receives.
        final Boolean[] allowed = new Boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://map.example",
                new GeolocationPermissions.Callback() {
                    public void invoke(String origin, boolean allow, boolean retain) { allowed[0] = allow; }
                });
        // The prompt requests two permissions from the system and shows a dialog that names the
        // asking origin.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.content is passed as a View to the View overload of text, which reads the
        // message inside the dialog.
        assertEquals("http://map.example wants to know your location", text(dialog.findViewById(android.R.id.content), R.id.message));
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel passes allow as false to the page's callback and closes the dialog.
        assertFalse(allowed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blackListedRequestsAreBlockedAndCounted() {
        // The blacklist string is stored and the manager's list is cleared; the test then expects
        // the list to be built again from the stored string.
        SpManager.INSTANCE.setWebAdBlackString("ads.example");
        AdBlockManager.INSTANCE.setMWebAdBlackList(null);
        BrowserActivity activity = start();
        WebView web = web(activity);
        load(web, "http://one.example/", "One");
        // A request to the blacklisted host gets a non-null response, which replaces the network
        // load. A request to the page's own host gets null and loads as usual.
        assertNotNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://ads.example/banner.js")));
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://one.example/app.js")));
        // The counter is updated through the main looper, so a short idle runs that update before
        // it is read.
        idle(100);
        TextView counter = tabs(activity).getChildAt(0).findViewById(R.id.adBlockNumView);
        assertEquals("1 ads blocked", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
    }

    @Test
    public void anElementBlockedFromTheLongPressMenuIsHiddenAgainOnTheNextVisit() throws Exception {
        BrowserActivity activity = start();
        WebView web = web(activity);
        load(web, "http://one.example/", "One");
        // With neither a link nor a hit result, the long-press dialog offers blockAd for the
        // pressed point.
        activity.handleWebClick("one.example", 10f, 20f, null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.blockAd).performClick();
        // blockAd asks the page's script to block the element at the pressed coordinates on this
        // domain.
        assertEquals("blockAdAt(10.0, 20.0, \"one.example\")", shadowOf(web).getLastEvaluatedJavascript());

        // adblock.js answers with the element it hid
        callBridge(web, "adBlocker", "blockAd", "{\"domain\":\"one.example\",\"tn\":\"DIV\",\"tid\":\"ad1\",\"cn\":\"\",\"src\":\"\",\"href\":\"\",\"cotent\":\"\"}");
        List<WebAdBean> rules = DaoSessionProvider.INSTANCE.getDaoSession().getWebAdBeanDao().loadAll();
        assertEquals(1, rules.size());
        assertEquals("ad1", rules.get(0).getTid());

        load(web, "http://one.example/other", "Other");
        // Loading another page of the same domain runs autoBlockUserAd with the stored rule's
        // values.
        assertEquals("autoBlockUserAd('ad1','DIV','','','')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aSitesLoginIsSavedAndFilledInOnTheNextVisit() throws Exception {
        BrowserActivity activity = start();
        WebView web = web(activity);
        load(web, "http://login.example/", "Sign in");
        // Leaving the page by a link runs formfinder.js on it, which hands its filled-in login to formFinder
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("http://login.example/home")));
        assertEquals(JsManager.INSTANCE.getMFormFinderJs(), shadowOf(web).getLastEvaluatedJavascript());
        callBridge(web, "formFinder", "onFind", "sid=1", "{\"host\":\"login.example\",\"account\":\"ann\",\"pwd\":\"secret\"}");
        // The bridge stores the account under the host given in the JSON.
        assertEquals("ann", SpManager.INSTANCE.getWebAccountData("login.example").get(0).getAccount());

        load(web, "http://login.example/", "Sign in");
        // The next load of that host fills in the stored account and password. Line breaks are
        // removed first, so only the script's content is compared.
        assertEquals("javascript:formFind('ann','secret')", shadowOf(web).getLastEvaluatedJavascript().replace("\n", ""));
    }

    @Test
    public void aPageStoresLoginsAndAdRulesForItsOwnSiteOnlyAndOffersNoHomeSites() throws Exception {
        BrowserActivity activity = start();
        WebView web = web(activity);
        // The page comes from another host than the one named in each bridge call below.
        load(web, "http://other.example/", "Other");
        callBridge(web, "formFinder", "onFind", "sid=1", "{\"host\":\"login.example\",\"account\":\"eve\",\"pwd\":\"x\"}");
        // A login for a host other than the page's host is not stored.
        assertTrue(SpManager.INSTANCE.getWebAccountData("login.example").isEmpty());
        callBridge(web, "adBlocker", "blockAd", "{\"domain\":\"login.example\",\"tn\":\"FORM\",\"tid\":\"login\"}");
        // An ad rule for another domain adds no WebAdBean.
        assertEquals(0, DaoSessionProvider.INSTANCE.getDaoSession().getWebAdBeanDao().count());
        callBridge(web, "messageHandlers", "AddSiteMessageHandler", "{\"id\":\"o1\",\"sl\":\"http://other.example/\",\"sn\":\"Other\"}");
        // The idle lets any posted insert run first, so a count of zero means the home-site
        // request was refused and not merely pending.
        idle(100);
        assertEquals(0, DaoSessionProvider.INSTANCE.getDaoSession().getHomeBookmarkBeanDao().queryBuilder()
                .where(HomeBookmarkBeanDao.Properties.ServerId.eq("o1")).count());
    }
}
