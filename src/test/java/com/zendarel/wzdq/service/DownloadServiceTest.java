/*
 * Exercises DownloadService through start intents that carry a url and an action, delivered by
 * Robolectric to onStartCommand. Results are checked in three places: the DownloadFileBean rows in
 * the database, the files on disk, and the DownloadEvent posts on RxBus. Files come from the app's
 * service url under files/, and the expected bytes are read from test resources of the same name.
 * Downloads run on other threads, so tests poll the stored state through waitFor. One test uses
 * latches to hold a transfer on its own thread and pause it midway. Another uses a local server
 * that answers only when told, to keep three downloads running.
 */
package com.zendarel.wzdq.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.db.DaoSessionProvider;
import com.zendarel.wzdq.db.bean.DownloadFileBean;
import com.zendarel.wzdq.db.dao.DownloadFileBeanDao;
import com.zendarel.wzdq.manager.SpManager;
import com.zendarel.wzdq.rx.RxBus;
import com.zendarel.wzdq.rx.event.DownloadEvent;
import io.reactivex.disposables.Disposable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static com.zendarel.wzdq.net.download.DownloadFileBeanState.DOWNLOADFAIL;
import static com.zendarel.wzdq.net.download.DownloadFileBeanState.DOWNLOADING;
import static com.zendarel.wzdq.net.download.DownloadFileBeanState.DOWNLOADSUCCESS;
import static com.zendarel.wzdq.net.download.DownloadFileBeanState.PAUSEDOWNLOAD;
import static com.zendarel.wzdq.net.download.DownloadFileBeanState.WAITTODOWNLOAD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DownloadService as the app starts it (its intent: "url", "action"), against the service stand-in's /files/. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used only to read back what the service stored. Rows are always fetched again through row
     * rather than kept.
     */
    private final DownloadFileBeanDao rows = DaoSessionProvider.INSTANCE.getDaoSession().getDownloadFileBeanDao();
    /**
     * create() runs once per test object, and each start below sends another onStartCommand to
     * this same service.
     */
    private final ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
    /** "url state currentSize" of each DownloadEvent, as it was when posted. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Subscribed when the test object is built, before any download starts, so even the first post
     * is seen. It is disposed after each test.
     */
    private Disposable bus = RxBus.INSTANCE.toFlowable(DownloadEvent.class).subscribe(e -> events.add(
            e.getBean().getUrl() + " " + e.getBean().getState() + " " + e.getBean().getCurrentSize()));
    /**
     * Raised for every start, so each command carries a new start id, as the system would give.
     */
    private int startId;

    @After
    public void unsubscribe() {
        bus.dispose();
    }

    private void start(String url, int action) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("url", url).putExtra("action", action);
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void download(String url) {
        start(url, DownloadService.Companion.getACTION_DOWNLOAD());
    }

    private static String served(String name) {
        // The download url and the resource path share the name, so bytes(name) gives exactly what
        // the service should write for served(name).
        return SpManager.INSTANCE.getServiceUrl() + "files/" + name;
    }

    private static byte[] bytes(String name) throws IOException {
        try (InputStream in = DownloadServiceTest.class.getClassLoader().getResourceAsStream("service/files/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The row as stored now. */
    private DownloadFileBean row(String url) {
        // detachAll drops greenDAO's cached entities, so the query returns the values the download
        // thread last wrote rather than an older copy.
        rows.detachAll();
        // unique() gives null when no row has this url, which state turns into -1.
        return rows.queryBuilder().where(DownloadFileBeanDao.Properties.Url.eq(url)).unique();
    }

    private int state(String url) {
        DownloadFileBean row = row(url);
        // -1 matches no state ordinal, so a wait for any state keeps polling while the row is
        // missing.
        return row == null ? -1 : row.getState();
    }

    private void waitForState(String url, Enum<?> state) {
        // States are stored as the enum's ordinal, so the stored value is compared with ordinal().
        TestWzdqApp.waitFor(() -> state(url) == state.ordinal());
    }

    @Test
    public void aDownloadReportsProgressAndEndsWithTheFileOnDisk() throws IOException {
        String url = served("clip.mp4");
        download(url);
        waitForState(url, DOWNLOADSUCCESS);

        byte[] expected = bytes("clip.mp4");
        DownloadFileBean row = row(url);
        assertTrue(row.getLocalPath(), row.getLocalPath().endsWith(".mp4"));
        assertArrayEquals(expected, Files.readAllBytes(new File(row.getLocalPath()).toPath()));
        // Once the download has succeeded, both the current and total size equal the file's length
        // in bytes.
        assertEquals(expected.length, row.getCurrentSize());
        assertEquals(expected.length, row.getTotalSize());
        // The first post is the start, in DOWNLOADING with 0 bytes.
        assertEquals(url + " " + DOWNLOADING.ordinal() + " 0", events.get(0));
        // At least one post must show a partial size, from 1 up to one less than the full length.
        // This proves progress is posted during the transfer and not only at the end.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.matches(".* " + DOWNLOADING.ordinal() + " [1-9][0-9]*")
                && Long.parseLong(e.substring(e.lastIndexOf(' ') + 1)) < expected.length));
        assertEquals(app.getString(R.string.addToDownloadTaskSuccess), ShadowToast.getTextOfLatestToast());

        // A second start for a url that already has a row shows the already-added toast.
        download(url);
        assertEquals(app.getString(R.string.alreadyAddToDownload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApkWithDotsInItsNameIsSavedAsAnApkAndGoesToTheInstaller() throws IOException {
        String url = served("wzdq-1.2.apk");
        download(url);
        waitForState(url, DOWNLOADSUCCESS);
        String path = row(url).getLocalPath();
        // The stored file name must not contain ".2." even though the url's name does. The bytes
        // must still match the served file.
        assertFalse(path, new File(path).getName().contains(".2."));
        assertArrayEquals(bytes("wzdq-1.2.apk"), Files.readAllBytes(new File(path).toPath()));
        // The install prompt follows the stored success on the download's thread
        TestWzdqApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The started activity carries the APK MIME type, which shows the installer intent was
        // sent.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void pausingKeepsTheBytesAndResumingAsksOnlyForTheRest() throws Exception {
        String url = served("clip.mp4");
        // reading fires once a post from the transfer thread is held, paused fires once the pause
        // command has been sent, and left fires once the held thread is released.
        CountDownLatch reading = new CountDownLatch(1), paused = new CountDownLatch(1), left = new CountDownLatch(1);
        // Holds the transfer, on its own thread, once two reads have come in.
        Disposable hold = RxBus.INSTANCE.toFlowable(DownloadEvent.class).subscribe(e -> {
            // Skips posts on the main looper, posts under 16384 bytes, and any post after the
            // first hold. Only one post from the transfer thread ever blocks.
            if (Looper.myLooper() == Looper.getMainLooper() || e.getBean().getCurrentSize() < 16384 || reading.getCount() == 0) return;
            reading.countDown();
            try {
                // Blocks the transfer thread, so no more bytes are read until the pause has been
                // sent. The 10-second limit ends the wait if the test stops early.
                paused.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException stopped) {
                // Sets the interrupt flag again so the download code can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            left.countDown();
        });
        try {
            download(url);
            assertTrue(reading.await(10, TimeUnit.SECONDS));
            // The pause is sent while the transfer is stuck inside its own event post.
            start(url, DownloadService.Companion.getACTION_PAUSEDOWNLOAD());
            paused.countDown();
            // Waits until the held thread has been released and can notice the pause.
            assertTrue(left.await(10, TimeUnit.SECONDS));
        } finally {
            hold.dispose();
        }
        assertEquals(PAUSEDOWNLOAD.ordinal(), state(url));
        File file = new File(row(url).getLocalPath());
        long kept = file.length();
        byte[] expected = bytes("clip.mp4");
        // The partial file stays on disk with some, but not all, of the bytes.
        assertTrue("kept " + kept, kept > 0 && kept < expected.length);

        // Restarting the paused url must produce a file equal to the full resource. If the whole
        // body were written again after the kept part, the file would be too long, so only the
        // rest may be fetched.
        download(url);
        waitForState(url, DOWNLOADSUCCESS);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertEquals(expected.length, row(url).getCurrentSize());
        // A resumed download shows the start toast, not the already-added one.
        assertEquals(app.getString(R.string.startDownload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFourthDownloadPausesOneOfThreeAndAFailureStartsAWaitingOne() throws IOException {
        // A server that answers nothing until told: /fail then gets an error, the others when the test ends.
        CountDownLatch fail = new CountDownLatch(1), end = new CountDownLatch(1);
        // Bound to loopback. The cached thread pool lets each held request wait on its own thread
        // without blocking the others.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            try {
                (exchange.getRequestURI().getPath().equals("/fail") ? fail : end).await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A 500 status with length -1 sends an error reply with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        slow.start();
        String base = "http://" + slow.getAddress().getHostString() + ":" + slow.getAddress().getPort();
        // Three urls whose requests hang, so their downloads keep running and fill all three
        // running places.
        List<String> held = java.util.Arrays.asList(base + "/a", base + "/b", base + "/c");
        try {
            // The fourth was paused before: started again while three run, it takes a place too
            String fourth = served("clip.mp4");
            // A row for the served clip in PAUSEDOWNLOAD, with its local path in the app's
            // download folder, acts as a download paused earlier.
            rows.insert(new DownloadFileBean(null, "clip", fourth, null, com.zendarel.wzdq.manager.FileManager.INSTANCE.getMWzdqFileDir()
                    + "paused.mp4", 0, 0, PAUSEDOWNLOAD.ordinal(), 0));
            // Each of these starts takes one of the three running places.
            for (String url : held) download(url);
            download(fourth);
            waitForState(fourth, DOWNLOADSUCCESS);
            // The fourth is posted as starting, in DOWNLOADING with 0 bytes, exactly once.
            assertEquals(events.toString(), 1, events.stream().filter((fourth + " " + DOWNLOADING.ordinal() + " 0")::equals).count());
            // To make room, exactly one of the three held downloads was paused, and the other two
            // keep running.
            assertEquals(1, held.stream().filter(url -> state(url) == PAUSEDOWNLOAD.ordinal()).count());
            assertEquals(2, held.stream().filter(url -> state(url) == DOWNLOADING.ordinal()).count());
            assertArrayEquals(bytes("clip.mp4"), Files.readAllBytes(new File(row(fourth).getLocalPath()).toPath()));

            // A record left waiting starts when a running download fails.
            String paused = held.stream().filter(url -> state(url) == PAUSEDOWNLOAD.ordinal()).findFirst().get();
            // Deleting the paused held download leaves two running and one place free.
            start(paused, DownloadService.Companion.getACTION_DELETE());
            // A copy of the finished row, read before it is deleted, to be reused below as a
            // waiting record.
            DownloadFileBean waiting = row(fourth);
            start(fourth, DownloadService.Companion.getACTION_DELETE());
            // A null id lets the insert give the copy a new key instead of reusing the deleted
            // one.
            waiting.setId(null);
            waiting.setState(WAITTODOWNLOAD.ordinal());
            rows.insert(waiting);
            // The failing download fills the free place, so the waiting record has nowhere to run
            // until a place opens.
            download(base + "/fail");
            // Releasing /fail makes its request get the 500 reply, which ends that download and
            // frees its place for the waiting fourth.
            fail.countDown();
            waitForState(fourth, DOWNLOADSUCCESS);
            assertEquals(DOWNLOADFAIL.ordinal(), state(base + "/fail"));
            // The failure is posted with state DOWNLOADFAIL and 0 bytes.
            assertTrue(events.toString(), events.contains(base + "/fail " + DOWNLOADFAIL.ordinal() + " 0"));
        } finally {
            // The held rows are deleted before the server releases their requests. The check below
            // confirms the rows are gone.
            for (String url : held) start(url, DownloadService.Companion.getACTION_DELETE());
            // Releases the remaining requests so the server can stop.
            end.countDown();
            slow.stop(0);
        }
        assertNull(row(base + "/a"));
    }

    @Test
    public void anM3u8sSegmentsAreSavedBesideItsPlaylistAndDeletedWithIt() throws IOException {
        String url = served("hls/clip.m3u8");
        download(url);
        waitForState(url, DOWNLOADSUCCESS);

        DownloadFileBean row = row(url);
        File playlist = new File(row.getLocalPath());
        // The segments are kept in a folder beside the playlist, named like the playlist without
        // its .m3u8 extension.
        File segments = new File(row.getLocalPath().replace(".m3u8", ""));
        assertArrayEquals(bytes("hls/seg0.ts"), Files.readAllBytes(new File(segments, "0.ts").toPath()));
        assertArrayEquals(bytes("hls/seg1.ts"), Files.readAllBytes(new File(segments, "1.ts").toPath()));
        String text = new String(Files.readAllBytes(playlist.toPath()));
        // The saved playlist points each EXTINF entry at the local segment file, given relative to
        // the playlist's own folder.
        assertTrue(text, text.contains("#EXTINF:2.0,\n" + segments.getName() + "/0.ts\n#EXTINF:2.0,\n" + segments.getName() + "/1.ts\n"));
        // For a playlist, the sizes count segments rather than bytes: 2 of 2.
        assertEquals(2, row.getCurrentSize());
        assertEquals(2, row.getTotalSize());

        // Deleting removes the row, the playlist file and the whole segment folder, as the three
        // checks below show.
        start(url, DownloadService.Companion.getACTION_DELETE());
        assertNull(row(url));
        assertFalse(playlist.exists());
        assertFalse(segments.exists());
    }
}
