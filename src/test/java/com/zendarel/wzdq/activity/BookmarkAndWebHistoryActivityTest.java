/*
 * Robolectric tests of the bookmarks and history screen. Each test inserts rows through the DAOs
 * of the shared DAO session and then starts the activity with open(). It reads rows from the
 * RecyclerView of the matching fragment and drives taps, long presses, edit mode and the sync
 * button. Tests that involve the sync service first call signIn, which stores the user in
 * SpManager. They then seed or read that user's cloud lists with cloud(), posting straight to
 * SpManager's service URL. Results that arrive later are polled with TestWzdqApp.waitFor. The DAO
 * session, SpManager and RxBus are singletons, so state set by one step is seen by every later
 * step of the same test.
 */
package com.zendarel.wzdq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.data.UserData;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.BookmarkBean;
import com.zendarel.wzdq.db.bean.WebHistoryBean;
import com.zendarel.wzdq.db.dao.BookmarkBeanDao;
import com.zendarel.wzdq.db.dao.WebHistoryBeanDao;
import com.zendarel.wzdq.fragment.BookmarkFragment;
import com.zendarel.wzdq.fragment.WebHistoryFragment;
import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.presenter.UserContract;
import com.zendarel.wzdq.presenter.UserPresenter;
import com.zendarel.wzdq.rx.RxBus;
import com.zendarel.wzdq.rx.event.OpenInBackgroundEvent;
import com.zendarel.wzdq.util.IdUtils;
import com.sun.net.httpserver.HttpServer;
import io.reactivex.subscribers.TestSubscriber;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h800dp qualifier gives the screen a height of 800dp. rowUrls and menuItem read only the rows
 * laid out as children of the list, so every row a test inserts has to fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BookmarkAndWebHistoryActivityTest {
    /**
     * Tests insert rows through these DAOs before calling open(), so the screen reads those rows
     * when it starts.
     */
    private final BookmarkBeanDao bookmarks = DaoSessionProvider.INSTANCE.getDaoSession().getBookmarkBeanDao();
    private final WebHistoryBeanDao history = DaoSessionProvider.INSTANCE.getDaoSession().getWebHistoryBeanDao();

    /**
     * The id is null so that insert assigns one. The title is "Title " plus webId, which the edit
     * test reads back as "Title w1".
     */
    private static BookmarkBean bookmark(String webId, String url, String saveDate) {
        return new BookmarkBean(null, webId, "Title " + webId, url, saveDate, null, null, null);
    }

    /**
     * setup() drives the activity through create, start and resume, so its fragments and lists
     * exist when this returns; other test classes can call it too.
     */
    public static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkAndWebHistoryActivity.class);
        return Robolectric.buildActivity(BookmarkAndWebHistoryActivity.class, intent).setup().get();
    }

    /**
     * Searches the fragments held by the activity's fragment manager for one of the given class
     * and returns that fragment's commonList view. If no such fragment is attached, the test fails
     * with an AssertionError naming the class.
     */
    private static RecyclerView list(Activity activity, Class<? extends Fragment> tab) {
        for (Fragment f : ((BookmarkAndWebHistoryActivity) activity).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.commonList);
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static List<String> rowUrls(RecyclerView list) {
        // Idling the main looper first runs pending posts such as adapter updates and layouts, so
        // the children reflect the latest data. The URLs come from laid-out children only, in
        // order from top to bottom.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) urls.add(((TextView) list.getChildAt(i).findViewById(R.id.urlView)).getText().toString());
        return urls;
    }

    /** A long press as a finger gives it (down, held, up), then the item of the menu it shows. */
    private static View menuItem(RecyclerView list, int row, int id) {
        View item = list.getChildAt(row);
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding for one second of looper time goes past the platform's long-press timeout, so
        // the pending long-click fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the popup show. The menu item is then looked up in the most recently shown
        // popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Signs in as LoginActivity does once the platform answers: the service creates the account, the user is saved. */
    public static UserData signIn(String uid) {
        // The list serves as a result holder that the anonymous callback can add to. The fail
        // callback ignores its call, so a failed creation leaves the list empty and waitFor keeps
        // waiting.
        List<UserData> user = new ArrayList<>();
        new UserPresenter(new UserContract.View() {
            @Override public void createUserAccountSuccess(UserData userData) { user.add(userData); }
            @Override public void createUserAccountFail(String status, String msg) { }
            @Override public void createUserAccountStart() { }
        }).createUserAccount(uid, "QQ", uid, "", "", "", "0", "0");
        TestWzdqApp.waitFor(() -> !user.isEmpty());
        // The stored user is the one later sync calls use, so tests sign in before they start the
        // screen.
        SpManager.INSTANCE.setUserData(user.get(0));
        return user.get(0);
    }

    /** Posts json to the user's cloud data (as another device of the user would sync) and returns what the service holds. */
    public static JsonObject cloud(UserData user, String json) {
        // The timestamp is in seconds, and the same value goes into the hashed token and into the
        // ts query parameter.
        long ts = System.currentTimeMillis() / 1000;
        // The token hashes uid, platform, timestamp and a fixed string, joined with "&" in that
        // order.
        String token = IdUtils.INSTANCE.hash(user.getUid() + "&" + user.getPlatform() + "&" + ts + "&YOUR_TOKEN_SALT", false);
        String url = SpManager.INSTANCE.getServiceUrl() + "browser/datasynch/index.html?token=" + token + "&snsid="
                + user.getUid() + "&pt=" + user.getPlatform() + "&ts=" + ts;
        Request request = new Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response. The whole reply body is parsed as one JSON
        // object, and an IOException fails the test as an AssertionError.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Set<String> cloudUrls(UserData user, String list) {
        Set<String> urls = new HashSet<>();
        // Posts an empty object and collects the url of each entry of the named array, such as
        // bklst or hrlst, into a set. Order and duplicates in the reply therefore do not affect
        // the comparisons.
        for (JsonElement e : cloud(user, "{}").getAsJsonArray(list)) urls.add(e.getAsJsonObject().get("url").getAsString());
        return urls;
    }

    @Test
    public void bookmarksListNewestFirstAndATapReturnsTheUrl() {
        // Two bookmarks differ only in saveDate. The list must show the later one first, and a tap
        // on a row must finish the screen with that row's URL.
        bookmarks.insert(bookmark("w1", "http://old.example/", "2024-01-01 10:00:00"));
        bookmarks.insert(bookmark("w2", "http://new.example/", "2024-02-01 10:00:00"));
        Activity activity = open();
        RecyclerView list = list(activity, BookmarkFragment.class);
        assertEquals(Arrays.asList("http://new.example/", "http://old.example/"), rowUrls(list));

        // After the newest-first ordering, row 1 is the older bookmark, so its URL is the one
        // expected in the "url" extra.
        list.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://old.example/", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void editThroughEditWebsiteActivityChangesTheRowAndTheService() {
        UserData user = signIn("bookmark-edit");
        // The service is seeded with the same w1 entry as the local row, so the later wait can see
        // the edited URL replace it there.
        cloud(user, "{\"bklst\":[{\"userWebID\":\"w1\",\"title\":\"A\",\"url\":\"http://a.example/\"}]}");
        bookmarks.insert(bookmark("w1", "http://a.example/", "2024-01-01 10:00:00"));
        Activity activity = open();
        RecyclerView list = list(activity, BookmarkFragment.class);

        menuItem(list, 0, R.id.editWebsite).performClick();
        // Robolectric records the editor start instead of launching it, so the test builds
        // EditWebsiteActivity itself from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditWebsiteActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(EditWebsiteActivity.class, started.intent).setup().get();
        assertEquals("Title w1", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        ((EditText) edit.findViewById(R.id.name)).setText("B");
        ((EditText) edit.findViewById(R.id.url)).setText("http://b.example/");
        edit.findViewById(R.id.sure).performClick();
        assertTrue(edit.isFinishing());
        // Hands the editor's result code and intent back to the bookmarks screen, as the platform
        // would after the editor finishes. The row, the database and the service are checked after
        // this.
        shadowOf(activity).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals(Arrays.asList("http://b.example/"), rowUrls(list));
        BookmarkBean saved = bookmarks.loadAll().get(0);
        assertEquals("B", saved.getTitle());
        assertEquals("http://b.example/", saved.getUrl());
        // The service update arrives later than the local change, so the test polls until the
        // cloud bookmark set holds only the new URL.
        TestWzdqApp.waitFor(() -> cloudUrls(user, "bklst").equals(new HashSet<>(Arrays.asList("http://b.example/"))));
    }

    @Test
    public void anEditWithNoNameSavesNothingAndNoBookmarkClosesTheEditor() {
        bookmarks.insert(bookmark("w1", "http://a.example/", "2024-01-01 10:00:00"));
        // The editor gets the bookmark's database id in its "id" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWebsiteActivity.class).putExtra("id", bookmarks.loadAll().get(0).getId());
        Activity edit = Robolectric.buildActivity(EditWebsiteActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.name)).setText("");
        ((EditText) edit.findViewById(R.id.url)).setText("http://b.example/");
        edit.findViewById(R.id.sure).performClick();
        // With an empty name, a tap on sure keeps the editor open.
        assertFalse(edit.isFinishing());
        // Clearing the session drops its cached entities, so loadAll reads the row from the
        // database. That proves nothing was written, even if a cached object had been changed.
        DaoSessionProvider.INSTANCE.getDaoSession().clear();
        assertEquals("http://a.example/", bookmarks.loadAll().get(0).getUrl());

        Intent noId = new Intent(RuntimeEnvironment.getApplication(), EditWebsiteActivity.class);
        // Without an "id" extra the editor finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(EditWebsiteActivity.class, noId).setup().get().isFinishing());
    }

    @Test
    public void deleteFromTheMenuRemovesTheRowAndTellsTheService() {
        UserData user = signIn("bookmark-delete");
        // The service starts with both bookmarks, so the wait below checks that exactly one entry
        // is removed there.
        cloud(user, "{\"bklst\":[{\"userWebID\":\"w1\",\"url\":\"http://a.example/\"},{\"userWebID\":\"w2\",\"url\":\"http://b.example/\"}]}");
        bookmarks.insert(bookmark("w1", "http://a.example/", "2024-01-01 10:00:00"));
        bookmarks.insert(bookmark("w2", "http://b.example/", "2024-02-01 10:00:00"));
        RecyclerView list = list(open(), BookmarkFragment.class);

        // Row 0 is w2, the newer bookmark, so the remaining row is the older URL.
        menuItem(list, 0, R.id.deleteBookmark).performClick();
        assertEquals(Arrays.asList("http://a.example/"), rowUrls(list));
        assertEquals(1, bookmarks.count());
        TestWzdqApp.waitFor(() -> cloudUrls(user, "bklst").equals(new HashSet<>(Arrays.asList("http://a.example/"))));
    }

    @Test
    public void openInBackgroundPostsTheUrlAndStays() {
        bookmarks.insert(bookmark("w1", "http://a.example/", "2024-01-01 10:00:00"));
        Activity activity = open();
        // The subscriber is attached before the click, so the event posted by the menu item is
        // recorded. test() returns a TestSubscriber that keeps every value it receives.
        TestSubscriber<OpenInBackgroundEvent> events = RxBus.INSTANCE.toFlowable(OpenInBackgroundEvent.class).test();
        menuItem(list(activity, BookmarkFragment.class), 0, R.id.openInBack).performClick();
        assertEquals(1, events.values().size());
        assertEquals("http://a.example/", events.values().get(0).getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkAllThenDeleteEmptiesTheListAndLeavesEditMode() {
        bookmarks.insert(bookmark("w1", "http://a.example/", "2024-01-01 10:00:00"));
        bookmarks.insert(bookmark("w2", "http://b.example/", "2024-02-01 10:00:00"));
        Activity activity = open();
        RecyclerView list = list(activity, BookmarkFragment.class);
        // Searching from the list's grandparent limits the lookup to this page's delete and
        // checkAll views.
        TextView editBtn = activity.findViewById(R.id.editBtn), delete = (TextView) ((View) list.getParent().getParent()).findViewById(R.id.delete);
        TextView checkAll = ((View) list.getParent().getParent()).findViewById(R.id.checkAll);

        editBtn.performClick();
        // In edit mode a row tap selects the row instead of returning its URL, so the activity
        // keeps running.
        list.getChildAt(0).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("Delete(1)", delete.getText().toString());
        checkAll.performClick();
        assertEquals("Delete(2)", delete.getText().toString());
        assertEquals("Deselect all", checkAll.getText().toString());
        delete.performClick();

        assertEquals(0, bookmarks.count());
        assertEquals(0, list.getAdapter().getItemCount());
        // After the list empties, the edit button is back on its "edit" tag and hidden.
        assertEquals("edit", editBtn.getTag());
        assertEquals(View.GONE, editBtn.getVisibility());
    }

    @Test
    public void historyIsGroupedByDayAndCheckAllThenDeleteRemovesItHereAndOnTheService() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        // A day of this year that is neither today nor yesterday.
        LocalDate thisYear = today.getDayOfYear() > 2 ? today.withDayOfYear(1) : today.withMonth(12).withDayOfMonth(31);
        // There are five rows but four day groups: the current time and the start of today both
        // fall on today. The last row is in an earlier year, so its header shows the full date.
        String[] dates = {now.format(format), today.atStartOfDay().format(format), today.minusDays(1).atTime(12, 0).format(format),
                thisYear.atTime(12, 0).format(format), "2019-03-05 08:00:00"};
        UserData user = signIn("history-delete");
        StringBuilder json = new StringBuilder("{\"hrlst\":[");
        for (int i = 0; i < dates.length; i++) {
            // Each local row i has webId "h" plus i and URL p plus i, matching the JSON entry
            // built beside it, so local and service data start out the same.
            history.insert(new WebHistoryBean(null, "h" + i, "Page " + i, "http://p" + i + ".example/", null, dates[i], 1, null, null));
            // Only the first element gets no leading comma, which keeps the array valid JSON.
            json.append(i == 0 ? "" : ",").append("{\"historicalID\":\"h").append(i).append("\",\"url\":\"http://p").append(i).append(".example/\"}");
        }
        cloud(user, json.append("]}").toString());
        Activity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = list(activity, WebHistoryFragment.class);
        assertEquals(5, rowUrls(list).size());

        List<String> headers = new ArrayList<>();
        // This Canvas records each drawText call instead of drawing, so running the first item
        // decoration's onDrawOver yields the header texts in draw order.
        Canvas canvas = new Canvas() {
            @Override public void drawText(String text, float x, float y, Paint paint) { headers.add(text); }
        };
        list.getItemDecorationAt(0).onDrawOver(canvas, list, new RecyclerView.State());
        // Headers of this year show only month and day, while the earlier year's header keeps its
        // year.
        assertEquals(Arrays.asList("Today", "Yesterday", thisYear.format(DateTimeFormatter.ofPattern("MM-dd")), "2019-03-05"), headers);

        activity.findViewById(R.id.editBtn).performClick();
        View operateBox = (View) list.getParent().getParent();
        operateBox.findViewById(R.id.checkAll).performClick();
        assertEquals("Delete(5)", ((TextView) operateBox.findViewById(R.id.delete)).getText().toString());
        operateBox.findViewById(R.id.delete).performClick();
        assertEquals(0, history.count());
        assertEquals(0, list.getAdapter().getItemCount());
        // The history delete reaches the service later, so the test polls until its hrlst array is
        // empty.
        TestWzdqApp.waitFor(() -> cloudUrls(user, "hrlst").isEmpty());
    }

    @Test
    public void aHistoryTitleThatIsNoValidEscapeShowsTheUrlInItsPlace() {
        // The title contains a "%" that is not followed by two hex digits. Both the URL line and
        // the title line of the row are expected to show the URL.
        history.insert(new WebHistoryBean(null, "h1", "50% off", "http://shop.example/", null, "2024-01-01 10:00:00", 1, null, null));
        Activity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = list(activity, WebHistoryFragment.class);
        assertEquals(Arrays.asList("http://shop.example/"), rowUrls(list));
        assertEquals("http://shop.example/", ((TextView) list.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
    }

    @Test
    public void theSyncButtonReplacesLocalRowsWithTheServicesAndShowsTheSyncTime() {
        UserData user = signIn("sync-button");
        // The service holds one bookmark with its own webId and save date, and the local database
        // holds a different one.
        cloud(user, "{\"bklst\":[{\"userWebID\":\"w1\",\"title\":\"Cloud\",\"url\":\"http://cloud.example/\",\"saveDate\":\"2024-01-01 10:00:00\"}]}");
        bookmarks.insert(bookmark("w2", "http://local.example/", "2024-02-01 10:00:00"));
        Activity activity = open();
        TextView syncTime = activity.findViewById(R.id.syncTime);

        activity.findViewById(R.id.syncImage).performClick();
        // The label is filled only once the sync finishes, so the test polls until it has text.
        TestWzdqApp.waitFor(() -> syncTime.getText().length() > 0);
        assertEquals("Last sync:" + SpManager.INSTANCE.getLastSyncTime(), syncTime.getText().toString());
        assertEquals("Synced", ShadowToast.getTextOfLatestToast());
        // After the sync, both bookmarks are listed, the local one first because its save date is
        // newer, and the database holds two rows.
        assertEquals(Arrays.asList("http://local.example/", "http://cloud.example/"), rowUrls(list(activity, BookmarkFragment.class)));
        assertEquals(2, bookmarks.count());
    }

    @Test
    public void anEmptySyncReplyIsReportedAsAFailedSync() throws IOException {
        signIn("sync-empty-reply");
        HttpServer empty = TestWzdqApp.emptyReplyServer();
        try {
            // cloud() and the screen's sync both use this stored service URL, so the sync goes to
            // the loopback server, which sends an empty reply.
            SpManager.INSTANCE.setServiceUrl("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            Activity activity = open();
            activity.findViewById(R.id.syncImage).performClick();
            TestWzdqApp.waitFor(() -> "Sync failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopping in finally frees the server's port even when waitFor fails; 0 means no
            // delay before it stops.
            empty.stop(0);
        }
    }

    @Test
    public void syncLeavesAListWhoseSwitchIsOff() {
        UserData user = signIn("sync-switch-off");
        cloud(user, "{\"hrlst\":[{\"historicalID\":\"h1\",\"url\":\"http://cloud.example/\"}]}");
        history.insert(new WebHistoryBean(null, "h2", "Local", "http://local.example/", null, "2024-01-01 10:00:00", 1, null, null));
        // Only the history sync switch is turned off before the screen starts.
        SpManager.INSTANCE.setSyncHistoryOn(false);
        Activity activity = open();

        activity.findViewById(R.id.syncImage).performClick();
        // The local history does not change here, so the test polls the stored last-sync time to
        // know the sync has finished.
        TestWzdqApp.waitFor(() -> !SpManager.INSTANCE.getLastSyncTime().isEmpty());
        assertEquals(1, history.count());
        assertEquals("http://local.example/", history.loadAll().get(0).getUrl());
        // The local row is unchanged, and the service's history list is expected to hold both the
        // cloud URL and the local URL.
        assertEquals(new HashSet<>(Arrays.asList("http://cloud.example/", "http://local.example/")), cloudUrls(user, "hrlst"));
    }
}
