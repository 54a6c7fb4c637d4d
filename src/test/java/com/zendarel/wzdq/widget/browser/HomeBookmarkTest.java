/*
 * Robolectric tests for the home bookmark grid in BrowserActivity. Sites arrive from the service
 * at startup, from a page through the "messageHandlers" JavaScript bridge, and from a cloud sync
 * started in the bookmarks screen. The tests check the grid's texts and the HomeBookmarkBean rows
 * that saved() reads in SortingNum order. Deleting in edit mode and dragging cells must rewrite
 * those rows, and a second start() must show the same grid from the database.
 */
package com.zendarel.wzdq.widget.browser;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.activity.BookmarkAndWebHistoryActivityTest;
import com.zendarel.wzdq.activity.BrowserActivity;
import com.zendarel.wzdq.data.UserData;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.HomeBookmarkBean;
import com.zendarel.wzdq.db.dao.HomeBookmarkBeanDao;
import com.zendarel.wzdq.manager.SpManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zendarel.wzdq.widget.browser.BrowserHomeTest.idle;
import static com.zendarel.wzdq.widget.browser.BrowserHomeTest.start;
import static com.zendarel.wzdq.widget.browser.BrowserHomeTest.texts;
import static com.zendarel.wzdq.widget.browser.BrowserHomeTest.waitFor;
import static com.zendarel.wzdq.widget.browser.BrowserHomeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home bookmarks grid: sites the service and pages offer, deleted and dragged to another place, kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class HomeBookmarkTest {

    /** What a page of the app's service does to offer a site: messageHandlers.AddSiteMessageHandler(json); then back home. */
    private static void offerSite(BrowserActivity activity, String json) throws Exception {
        // Calls the bridge the way a page script would. Reporting a page start at the service URL
        // first makes the current page one of the service's pages. The second page start returns
        // the tab to the local home page, which is where the grid is shown.
        WebView web = ((KingWeb) ((ViewGroup) activity.findViewById(R.id.webBox)).getChildAt(0)).browserWeb();
        shadowOf(web).getWebViewClient().onPageStarted(web, SpManager.INSTANCE.getServiceUrl() + "sites.html", null);
        Object bridge = shadowOf(web).getJavascriptInterface("messageHandlers");
        // The handler is looked up by reflection on the bridge's runtime class. setAccessible lets
        // invoke run it whether or not that class or method is public.
        Method add = bridge.getClass().getDeclaredMethod("AddSiteMessageHandler", String.class);
        add.setAccessible(true);
        add.invoke(bridge, json);
        shadowOf(web).getWebViewClient().onPageStarted(web, "file:///android_asset/wzdqBrowser.html", null);
    }

    /**
     * Formats each saved row as name and origin, for example "Maps 1" for a service site and "Page
     * site 2" for a page's site, in ascending SortingNum order.
     */
    private static List<String> saved() {
        List<String> names = new ArrayList<>();
        for (HomeBookmarkBean bean : DaoSessionProvider.INSTANCE.getDaoSession().getHomeBookmarkBeanDao().queryBuilder()
                .orderAsc(HomeBookmarkBeanDao.Properties.SortingNum).list()) {
            names.add(bean.getServerName() + " " + bean.getFrom());
        }
        return names;
    }

    /** A long press on one cell, then a drag to the left edge of a cell before it. */
    private static void drag(RecyclerView grid, View from, View to) {
        // Presses the centre of from and holds for 1000 ms of looper time, past Android's default
        // long-press timeout, so a drag begins. It then moves in four even steps to one pixel
        // inside to's left edge; step 2, for example, is halfway. The final idle lets the drop
        // settle and the new order be saved.
        long down = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + 1, toY = to.getTop() + to.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        for (int step = 1; step <= 4; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 4, y + (toY - y) * step / 4, 0));
            idle(50);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        idle(1000);
    }

    /**
     * Climbs from the matching text to the grid's direct child, the cell the grid lays out. The
     * text must be inside grid.
     */
    private static View cell(RecyclerView grid, String name) {
        View text = withText(grid, name);
        while (text.getParent() != grid) text = (View) text.getParent();
        return text;
    }

    @Test
    public void sitesArePutOnTheGridDeletedAndReorderedAndKept() throws Exception {
        BrowserActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.homeBookmarkList);
        waitFor(() -> texts(grid).contains("Mail"));
        offerSite(activity, "{\"id\":\"p1\",\"sl\":\"https://page.example/\",\"sn\":\"Page site\"}");
        offerSite(activity, "{\"id\":\"p2\",\"sl\":\"https://other.example/\",\"sn\":\"Other site\"}");
        // A site offered again stays once
        offerSite(activity, "{\"id\":\"p1\",\"sl\":\"https://page.example/\",\"sn\":\"Page site\"}");
        waitFor(() -> texts(grid).contains("Other site"));
        assertEquals(Arrays.asList("Maps 1", "Mail 1", "Page site 2", "Other site 2"), saved());

        // Dropping "Other site" on the first cell moves it to the front; the other cells keep
        // their relative order and the saved SortingNum values change to match.
        drag(grid, cell(grid, "Other site"), cell(grid, "Maps"));
        assertEquals(Arrays.asList("Other site 2", "Maps 1", "Mail 1", "Page site 2"), saved());

        // In edit mode the page's sites can be deleted, the service's can't
        activity.findViewById(R.id.editHomeBookmarkBtn).performClick();
        idle(100);
        // The service's site shows no delete button in edit mode; the page's site does, and
        // pressing it removes its row.
        assertEquals(View.GONE, cell(grid, "Maps").findViewById(R.id.delete).getVisibility());
        cell(grid, "Page site").findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("Other site 2", "Maps 1", "Mail 1"), saved());

        // A fresh activity reads the grid back from the database, so the order and the deletion
        // must have been stored.
        BrowserActivity again = start();
        RecyclerView grid2 = again.findViewById(R.id.homeBookmarkList);
        idle(500);
        // Each site without a logo shows its name on the logo's place and below it
        assertEquals(Arrays.asList("Other site", "Other site", "Maps", "Maps", "Mail", "Mail", "Add"), texts(grid2));
    }

    @Test
    public void homeBookmarksASyncBringsShowOnTheGridAtOnce() throws Exception {
        BrowserActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.homeBookmarkList);
        waitFor(() -> texts(grid).contains("Mail"));
        // Another device of the user has put a site on its grid and synced
        UserData user = BookmarkAndWebHistoryActivityTest.signIn("sync-home-grid");
        BookmarkAndWebHistoryActivityTest.cloud(user, "{\"mbklst\":[{\"userWebID\":\"c1\",\"serverName\":\"Cloud Tile Ember\","
                + "\"serverUrl\":\"https://ember.example/\",\"from\":2,\"sortingNum\":5}]}");

        Activity bookmarks = BookmarkAndWebHistoryActivityTest.open();
        // The sync runs from the bookmarks screen, yet the grid of the activity started earlier
        // must change without a restart.
        bookmarks.findViewById(R.id.syncImage).performClick();
        waitFor(() -> texts(grid).contains("Cloud Tile Ember"));
        // The synced site comes after the existing ones, and "Add" stays last.
        assertEquals(Arrays.asList("Maps", "Maps", "Mail", "Mail", "Cloud Tile Ember", "Cloud Tile Ember", "Add"), texts(grid));
    }
}
