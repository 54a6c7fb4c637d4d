/*
 * Fills the downloads database with DownloadFileBean rows, opens FileManagerActivity and checks
 * both of its pages: the first for rows still downloading or paused, the second for finished rows.
 * The test posts RxBus events the way the download service does, then watches rows move between
 * pages and their progress and speed text change. Taps and deletes reach DownloadService only as
 * recorded start intents, so the delete test runs the service itself with that intent.
 * PlayerManager is dismissed after each test because the singleton lives on between tests.
 */
package com.zendarel.wzdq.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.DownloadFileBean;
import com.zendarel.wzdq.db.dao.DownloadFileBeanDao;
import com.zendarel.wzdq.manager.FileManager;
import com.zendarel.wzdq.rx.RxBus;
import com.zendarel.wzdq.rx.event.DownloadEvent;
import com.zendarel.wzdq.rx.event.NetSpeedEvent;
import com.zendarel.wzdq.service.DownloadService;
import com.zendarel.wzdq.widget.player.PlayerManager;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.zendarel.wzdq.net.download.DownloadFileBeanState.DOWNLOADING;
import static com.zendarel.wzdq.net.download.DownloadFileBeanState.DOWNLOADSUCCESS;
import static com.zendarel.wzdq.net.download.DownloadFileBeanState.PAUSEDOWNLOAD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The downloads screen: downloading and finished tabs over the DownloadFileBean rows, fed by the service's events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FileManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same DAO the activity reads, so rows inserted here show up when the screen opens.
     */
    private final DownloadFileBeanDao rows = DaoSessionProvider.INSTANCE.getDaoSession().getDownloadFileBeanDao();

    @After
    public void closePlayer() {
        PlayerManager.INSTANCE.dismiss();
    }

    /**
     * Puts the file under the app's download directory and saves the state as its ordinal; the
     * assertions show rows inserted later appearing above earlier ones.
     */
    private DownloadFileBean row(String name, Enum<?> state, long currentSize, long totalSize) {
        String path = FileManager.INSTANCE.getMWzdqFileDir() + name;
        DownloadFileBean bean = new DownloadFileBean(null, name, "http://files.example/" + name, null, path, currentSize, totalSize,
                state.ordinal(), System.nanoTime());
        rows.insert(bean);
        return bean;
    }

    private static FileManagerActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class);
        return Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
    }

    /**
     * Moves the pager first and idles, so the page's fragment has a view before its list is read.
     */
    private static RecyclerView tab(FileManagerActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.commonList);
    }

    private static List<String> names(RecyclerView list) {
        idle();
        List<String> names = new ArrayList<>();
        // Only counts the rows the list has laid out; the h800dp qualifier on the class gives the
        // lists room for all of them.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.downloadName));
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsDownloadsWithProgressAndSpeedAndMovesAFinishedOneToItsTab() {
        DownloadFileBean running = row("a.mp4", DOWNLOADING, 512, 2048);
        row("b.mp4", PAUSEDOWNLOAD, 0, 4096);
        row("c.mp4", DOWNLOADSUCCESS, 4096, 4096);
        FileManagerActivity activity = open();

        RecyclerView downloading = tab(activity, 0);
        // Rows that are running and paused share the first page, and b was inserted after a, so it
        // comes first.
        assertEquals("[b.mp4, a.mp4]", names(downloading).toString());
        View a = downloading.getChildAt(1);
        // Progress is a percentage: 512 of 2048 bytes is 25.
        assertEquals(25, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
        assertEquals(app.getString(R.string.paused), text(downloading.getChildAt(0), R.id.stateText));
        // A speed of 1536 is shown as 1.5M/s, that is 1536 divided by 1024.
        RxBus.INSTANCE.postEvent(new NetSpeedEvent(running, 1536));
        idle();
        assertEquals("1.5M/s", text(downloading.getChildAt(1), R.id.stateText));

        // A tap on a running download pauses it.
        downloading.getChildAt(1).performClick();
        // A tap sends a pause command to DownloadService carrying the row's URL and the pause
        // action code.
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals(running.getUrl(), pause.getStringExtra("url"));
        assertEquals(DownloadService.Companion.getACTION_PAUSEDOWNLOAD(), pause.getIntExtra("action", 0));

        // The row is saved as finished before the event is posted, so a page that reloads from the
        // database already sees the new state.
        running.setState(DOWNLOADSUCCESS.ordinal());
        rows.update(running);
        RxBus.INSTANCE.postEvent(new DownloadEvent(running));
        idle();
        // a.mp4 leaves the first page and joins the finished page under c.mp4, which was inserted
        // after it.
        assertEquals("[b.mp4]", names(downloading).toString());
        assertEquals("[c.mp4, a.mp4]", names(tab(activity, 1)).toString());
    }

    @Test
    public void aScreenTheSystemRecreatesKeepsEachTabsList() {
        row("g.mp4", DOWNLOADING, 0, 2048);
        row("h.mp4", DOWNLOADSUCCESS, 2048, 2048);
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(app, FileManagerActivity.class)).setup();
        // recreate destroys the activity and builds it again, as the system does after a
        // configuration change; the fragments it brings back must still list their own rows.
        controller.recreate();
        List<String> lists = new ArrayList<>();
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            lists.add(names(page.getView().findViewById(R.id.commonList)).toString());
        }
        // Fragments are read in manager order: first the downloading page, then the finished one.
        assertEquals("[[g.mp4], [h.mp4]]", lists.toString());
    }

    @Test
    public void deletingTheCheckedDownloadsRemovesTheirRowsAndFiles() throws IOException {
        DownloadFileBean done = row("d.apk", DOWNLOADSUCCESS, 76, 76);
        File file = new File(done.getLocalPath());
        // A real file exists at the row's path, so the test can check the delete removes it from
        // disk.
        assertTrue(file.createNewFile());
        FileManagerActivity activity = open();
        RecyclerView finished = tab(activity, 1);
        View edit = activity.findViewById(R.id.edit);
        // The edit bar holding checkAll and delete lives two levels above the list.
        View page = (View) finished.getParent().getParent();

        edit.performClick();
        page.findViewById(R.id.checkAll).performClick();
        // The delete button's text counts the checked rows, so one checked row gives the suffix
        // (1).
        assertEquals(app.getString(R.string.delete) + "(1)", text(page, R.id.delete));
        page.findViewById(R.id.delete).performClick();
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.Companion.getACTION_DELETE(), delete.getIntExtra("action", 0));
        // Robolectric only records started services, so the service is built and given the
        // recorded intent to do the delete for real.
        Robolectric.buildService(DownloadService.class, delete).create().startCommand(0, 1);

        assertEquals(0, rows.count());
        assertFalse(file.exists());
        assertEquals("[]", names(finished).toString());
        assertEquals(View.GONE, edit.getVisibility());
        // When the list is empty the edit button is hidden, and its tag goes back to edit.
        assertEquals("edit", edit.getTag());
    }

    @Test
    public void tappingAFinishedVideoPlaysItAndAnApkGoesToTheInstaller() throws IOException {
        DownloadFileBean video = row("e.mp4", DOWNLOADSUCCESS, 4096, 4096);
        // A 60-second length lets the shadow media player prepare the file without real media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getLocalPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        assertTrue(new File(row("f.apk", DOWNLOADSUCCESS, 76, 76).getLocalPath()).createNewFile());
        FileManagerActivity activity = open();
        RecyclerView finished = tab(activity, 1);
        // f.apk, inserted second, is listed above e.mp4.
        assertEquals("[f.apk, e.mp4]", names(finished).toString());

        finished.getChildAt(1).performClick();
        idle();
        assertTrue(PlayerManager.INSTANCE.isShown());
        assertTrue(PlayerManager.INSTANCE.isPlaying());

        finished.getChildAt(0).performClick();
        // An APK is handed to the installer by its package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
