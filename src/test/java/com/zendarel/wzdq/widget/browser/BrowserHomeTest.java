/*
 * Robolectric tests for the browser's home page. Each test launches BrowserActivity through
 * start(), then polls with waitFor until the asynchronous replies have filled the boxes it checks.
 * It then reads the visible texts with texts(), taps views found by withText(), and checks the URL
 * the tab's WebView last loaded. Two tests detach and reattach a news fragment while its refresh
 * is in flight, with RxJava's error handler collecting errors until the finally block resets it.
 * HomeBookmarkTest reuses the static helpers start, idle, waitFor, texts and withText.
 */
package com.zendarel.wzdq.widget.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.activity.BrowserActivity;
import com.zendarel.wzdq.activity.NewsWebActivity;
import com.zendarel.wzdq.adapter.NewsAdapter;
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.db.bean.NewsRetBean;
import com.zendarel.wzdq.fragment.TabNewsFragment;
import io.reactivex.plugins.RxJavaPlugins;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page as the browser starts with it, filled from the service stand-in; what is tapped there opens in the tab. */
@RunWith(RobolectricTestRunner.class)
public class BrowserHomeTest {
    /**
     * The twelve words the hot-word box is checked against. The box shows six at a time, so twelve
     * leave room for a refresh to show a different six.
     */
    private static final List<String> HOT_WORDS = Arrays.asList("weather", "news", "football", "recipes", "movies", "trains",
            "music", "phones", "travel", "games", "stocks", "jobs");

    /**
     * Fakes a Wi-Fi connection, launches the app's launcher intent and runs the activity through
     * setup() (create, start, resume). It then advances the main looper 500 ms so work posted
     * during startup runs. Content that arrives later is still missing on return, so callers
     * follow with waitFor.
     */
    static BrowserActivity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device's address on its Wi-Fi network, by which the service finds the weather's city
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.5"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launch).setup().get();
        idle(500);
        return activity;
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then, including
     * delayed posts and animation frames. Nothing else moves time forward in these tests.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the service's replies, letting time pass for layouts and animations. */
    static void waitFor(BooleanSupplier done) {
        // Each poll first advances the looper 20 ms so that replies posted to the main thread are
        // delivered and laid out before the condition is checked again.
        TestWzdqApp.waitFor(() -> {
            idle(20);
            return done.getAsBoolean();
        });
    }

    /**
     * Collects the text of every visible TextView in a depth-first walk, parents before children
     * and children in index order. A hidden ViewGroup is skipped together with all its children. A
     * visible TextView with empty text still adds "", which counts in the size checks. Buttons
     * count too, being TextViews. Example: a visible row holding a visible title and a GONE
     * subtitle gives only the title.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static List<String> texts(Activity activity, int id) {
        return texts(activity.findViewById(id));
    }

    /**
     * Returns the first view in depth-first order whose text equals text exactly, whatever its
     * visibility. It returns null when none matches, so a caller's performClick then throws
     * NullPointerException.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String loadedUrl(Activity activity) {
        // Takes the first child of webBox as the tab's KingWeb and returns the URL its WebView
        // last loaded. The tab must therefore be child 0 of webBox.
        return shadowOf(((KingWeb) ((ViewGroup) activity.findViewById(R.id.webBox)).getChildAt(0)).browserWeb()).getLastLoadedUrl();
    }

    @Test
    public void showsTheServicesContentAndOpensWhatIsTapped() throws Exception {
        BrowserActivity activity = start();
        // The boxes fill from separate replies in any order, so the test waits for every count
        // before asserting anything. A box's count includes all its visible texts; the novel box,
        // for example, gives title, category and "More".
        waitFor(() -> texts(activity, R.id.novelBox).size() == 3 && texts(activity, R.id.videoBox).size() == 3
                && texts(activity, R.id.liveBox).size() == 2 && texts(activity, R.id.homeNewsBox).size() == 5
                && ((TextView) activity.findViewById(R.id.weatherView)).length() > 0 && texts(activity, R.id.sectionList).size() == 5
                && texts(activity, R.id.recommendWebsiteList).size() == 4 && ((ViewGroup) activity.findViewById(R.id.websiteBox)).getChildCount() == 2
                && texts(activity, R.id.hotWordBox).size() == 6 && texts(activity, R.id.homeBookmarkList).contains("Mail"));
        assertEquals("北京 晴 25 ~ 14℃ PM2.5 85", ((TextView) activity.findViewById(R.id.weatherView)).getText().toString());
        assertEquals(Arrays.asList("Novels", "Videos", "Games", "Shopping", "Travel"), texts(activity, R.id.sectionList));
        assertEquals(Arrays.asList("Wikipedia", "Weibo", "Maps", "Mail"), texts(activity, R.id.recommendWebsiteList));
        assertEquals("City opens new park", texts(activity, R.id.homeNewsBox).get(0));
        assertEquals(Arrays.asList("Cat on a piano", "Street dance", "Sunset timelapse"), texts(activity, R.id.videoBox));
        assertEquals(Arrays.asList("Music live", "Game live"), texts(activity, R.id.liveBox));
        assertEquals(Arrays.asList("The Long Road", "Adventure", "More"), texts(activity, R.id.novelBox));
        // containsAll rather than equals, because the grid shows each name more than once and ends
        // with "Add".
        assertTrue(texts(activity, R.id.homeBookmarkList).containsAll(Arrays.asList("Maps", "Mail", "Add")));

        // Six of the hot words, another six after a refresh
        List<String> words = texts(activity, R.id.hotWordBox);
        // Only membership is checked here, since which six words appear is not fixed.
        assertTrue(HOT_WORDS.containsAll(words));
        // The refresh is checked right after the click with no waitFor, so it must take effect
        // synchronously.
        activity.findViewById(R.id.refreshHotWordBtn).performClick();
        assertEquals(6, texts(activity, R.id.hotWordBox).size());
        // The lists are compared in order, so the same six words in a new order also pass.
        assertNotEquals(words, texts(activity, R.id.hotWordBox));

        // The tap opens the video in the tab's WebView instead of starting another activity, which
        // is why loadedUrl sees it.
        withText(activity.findViewById(R.id.videoBox), "Street dance").performClick();
        assertEquals("https://video.example/2.mp4", loadedUrl(activity));
        ((View) withText(activity.findViewById(R.id.recommendWebsiteList), "Weibo").getParent()).performClick();
        assertEquals("https://m.weibo.cn/", loadedUrl(activity));
    }

    @Test
    public void aSiteCategoryExpandsAndCollapsesAndItsSitesOpen() throws Exception {
        BrowserActivity activity = start();
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.websiteBox)).getChildCount() == 2);
        // itemBox inside websiteBox holds one row per site category. Row 1 starts collapsed to
        // height 0.
        ViewGroup rows = activity.findViewById(R.id.websiteBox).findViewById(R.id.itemBox);
        View secondRow = rows.getChildAt(1);
        assertEquals(0, secondRow.getHeight());
        withText(rows, "[ News ]").performClick();
        // Gives the expand animation 500 ms of looper time to finish before the row's height is
        // read.
        idle(500);
        assertTrue(secondRow.getHeight() > 0);
        withText(rows, "Star").performClick();
        assertEquals("https://star.example/", loadedUrl(activity));
        withText(rows, "[ News ]").performClick();
        // Collapsing animates as well, so the height only returns to 0 after the same wait.
        idle(500);
        assertEquals(0, secondRow.getHeight());
    }

    @Test
    public void newsTabsRefreshPageAndOpenAnItem() throws Exception {
        BrowserActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.newsViewPager);
        // Waits until the pager has created its first page and that page's RecyclerView has laid
        // out rows. Before then getChildAt(0) would be null.
        waitFor(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.commonList)).getChildCount() > 0);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.commonList);
        assertEquals(Arrays.asList("头条", "科技"), texts(activity, R.id.newsTabLayout));
        // The first page of the first tab holds 20 items.
        assertEquals(20, list.getAdapter().getItemCount());

        // Near the end of the list, the next page
        list.smoothScrollToPosition(19);
        // Scrolling to the last row asks for the next page, which brings 5 more items: 20 + 5 =
        // 25.
        waitFor(() -> list.getAdapter().getItemCount() == 25);

        // A refresh asks for what is newer than the first item: nothing new here
        activity.findViewById(R.id.newsRefreshBtn).performClick();
        // The button is disabled as soon as it is clicked, before any reply arrives.
        assertTrue(!activity.findViewById(R.id.newsRefreshBtn).isEnabled());
        waitFor(() -> activity.findViewById(R.id.newsRefreshBtn).isEnabled());
        // Row 0 is the header stating how many items the refresh found.
        assertEquals("Found 0 new", ((TextView) list.getChildAt(0)).getText().toString());

        // Two seconds of looper time and a scroll to the top make the tapped first row the item
        // whose URL is checked below.
        idle(2000);
        list.scrollToPosition(0);
        idle(100);
        // Clears activities started earlier, so getNextStartedActivity returns only the one this
        // tap starts.
        shadowOf(activity).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsWebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("https://news.example/25", news.getStringExtra("url"));
        // Builds the news activity from the captured intent to check that it loads the "url" extra
        // into the WebView that is the first child of its content view.
        NewsWebActivity page = Robolectric.buildActivity(NewsWebActivity.class, news).setup().get();
        assertEquals("https://news.example/25", shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    /**
     * A pager swaps a news tab's view out and back in: a reply that comes meanwhile is taken, and the tab keeps its
     * items and goes on after its last page. Rows pushed down by newer items report their new place.
     */
    @Test
    public void aNewsTabKeepsItsItemsWhileItsViewIsOut() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // RxJava errors that cannot be delivered go into crashes instead of being rethrown, so a
        // reply reaching a destroyed view shows up as a list entry. The finally block resets the
        // handler to RxJava's default so later tests are unaffected.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            BrowserActivity activity = start();
            ViewPager pager = activity.findViewById(R.id.newsViewPager);
            View refresh = activity.findViewById(R.id.newsRefreshBtn);
            waitFor(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.commonList)).getChildCount() > 0);
            RecyclerView list = pager.getChildAt(0).findViewById(R.id.commonList);
            // The fragment the pager's adapter gives for position 0 is the one detached and
            // attached below.
            Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            FragmentManager fm = activity.getSupportFragmentManager();

            refresh.performClick();
            // Detaching right after the click destroys the tab's view while the refresh request is
            // still in flight.
            fm.beginTransaction().detach(tab).commitNow();
            // Stops waiting on whichever comes first, the reply re-enabling the button or a
            // captured error, so a crash is reported by the assertion below rather than by a
            // timeout.
            waitFor(() -> refresh.isEnabled() || !crashes.isEmpty());
            assertEquals(Collections.emptyList(), crashes);
            fm.beginTransaction().attach(tab).commitNow();
            waitFor(refresh::isEnabled);
            // list was looked up before the detach; reading its adapter shows the items the tab
            // kept across the view swap.
            NewsAdapter adapter = (NewsAdapter) list.getAdapter();
            assertEquals(25, adapter.getItemCount());
            assertEquals("City opens new park", adapter.getDatas().get(0).getTitle());
            assertEquals("Winter gritting plan", adapter.getDatas().get(24).getTitle());

            List<String> taps = new ArrayList<>();
            adapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener<NewsRetBean.NewsListBean>() {
                @Override public void onItemClick(int position, NewsRetBean.NewsListBean data) { taps.add(position + " " + data.getTitle()); }
                @Override public void onItemLongClick(int position, NewsRetBean.NewsListBean data) { }
            });
            // Prepends one item, an existing one, so every row moves down by one. idle(1000) lets
            // the insertion animation settle.
            adapter.addNewDatas(Collections.singletonList(adapter.getDatas().get(24)));
            idle(1000);
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            // The tap must report the row's current adapter position, 2, and the title bound
            // there, not the position the holder had before the insertion.
            assertEquals(Collections.singletonList("2 Rain expected tomorrow"), taps);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** TabNewsFragment, the other news list, in the same swap: a refresh's reply while its view is out, then its pages kept. */
    @Test
    public void theOtherNewsListKeepsItsItemsWhileItsViewIsOut() {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // A bare FragmentActivity hosts the fragment, so only TabNewsFragment's own behaviour
            // is under test.
            FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
            TabNewsFragment tab = TabNewsFragment.Companion.newInstance("toutiao");
            fm.beginTransaction().add(android.R.id.content, tab).commitNow();
            SwipeRefreshLayout spinner = tab.getView().findViewById(R.id.swipeRefreshLayout);
            RecyclerView list = tab.getView().findViewById(R.id.commonList);
            // The spinner stops once the first load is done; only then does the refresh below
            // start from a known state.
            waitFor(() -> !spinner.isRefreshing());

            // Calls onRefresh directly, as a swipe on the SwipeRefreshLayout would.
            tab.onRefresh();
            fm.beginTransaction().detach(tab).commitNow();
            // The reply shows its header on the kept list
            TestWzdqApp.waitFor(() -> ((NewsAdapter) list.getAdapter()).hasHeader() || !crashes.isEmpty());
            assertEquals(Collections.emptyList(), crashes);
            fm.beginTransaction().attach(tab).commitNow();
            waitFor(() -> !spinner.isRefreshing());
            // After reattaching, the list still holds 25 items.
            assertEquals(25, list.getAdapter().getItemCount());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
