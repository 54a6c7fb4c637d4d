/*
 * Robolectric tests for PlayerManager's floating player, which the tests drive through its
 * INSTANCE singleton. Each test registers fake media with ShadowMediaPlayer before playVideo,
 * looks up the PlayerBox added to the window manager through window(), and steers it with clicks
 * and drag() touch sequences. callback records share, download and dismiss in calls. closePlayer
 * dismisses the singleton after each test so no window or playback state carries over.
 */
package com.zendarel.wzdq.widget.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.zendarel.wzdq.util.NetworkUtilsKt;
import net.telsario.videosdk.R;
import net.telsario.videosdk.player.IjkVideoView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating player as the downloads screen and the browser open it: PlayerManager.playVideo. */
@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and an empty
     * calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final PlayerManager.PlayerClickCallback callback = new PlayerManager.PlayerClickCallback() {
        public void onShareClick(String path, String name, String thumbnail) { calls.add("share " + path); }
        public void onDownloadClick(String path, String name, String thumbnail) { calls.add("download " + path + " " + name); }
        public void onDismiss() { calls.add("dismiss"); }
    };

    @After
    public void closePlayer() {
        // Dismisses the player after each test, including failed ones, because
        // PlayerManager.INSTANCE keeps its state across tests.
        PlayerManager.INSTANCE.dismiss();
    }

    @Test
    public void playsPausesSeeksTogglesFullScreenAndCloses() {
        // A 600 s clip, long enough that the 50 s seeks below stay inside it.
        video("/sdcard/wzdq/clip.mp4", 600_000);
        PlayerManager.INSTANCE.playVideo(activity, "/sdcard/wzdq/clip.mp4", "Clip", true, callback);
        // Passes the rendering-start event scheduled 1 ms into playback, which hides the status
        // overlay.
        idle(100);
        PlayerBox box = window();
        assertTrue(PlayerManager.INSTANCE.isPlaying());
        assertEquals(View.GONE, box.findViewById(R.id.video_status).getVisibility());

        box.findViewById(R.id.video_play_pause).performClick();
        assertFalse(PlayerManager.INSTANCE.isPlaying());
        box.findViewById(R.id.video_play_pause).performClick();
        assertTrue(PlayerManager.INSTANCE.isPlaying());
        // The screen pausing and resuming pauses the video and plays it on.
        PlayerManager.INSTANCE.pause();
        assertFalse(PlayerManager.INSTANCE.isPlaying());
        PlayerManager.INSTANCE.resume();
        assertTrue(PlayerManager.INSTANCE.isPlaying());

        // Half the width forward seeks half of the 100 s a drag may cover.
        IjkVideoView videoView = box.findViewById(R.id.video_view);
        int before = videoView.getCurrentPosition();
        drag(box, 40, 100, 40 + box.getWidth() / 2, 100);
        // Worked through: a drag of width/2 is half the width, and half of 100 s is 50,000 ms.
        assertEquals(before + 50_000, videoView.getCurrentPosition());
        // A seek dragged while paused plays on from there, also after the screen pauses and resumes.
        box.findViewById(R.id.video_play_pause).performClick();
        drag(box, 40, 100, 40 + box.getWidth() / 2, 100);
        PlayerManager.INSTANCE.pause();
        assertFalse(PlayerManager.INSTANCE.isPlaying());
        PlayerManager.INSTANCE.resume();
        assertTrue(PlayerManager.INSTANCE.isPlaying());

        box.findViewById(R.id.video_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, box.getLayoutParams().height);
        assertEquals(View.VISIBLE, box.findViewById(R.id.video_title).getVisibility());
        // Up a quarter of the height on the left half: the brightness, 0.5 without a setting, gains a quarter.
        idle(500);
        // Read after the idle so the height is that of the full-screen layout.
        int height = videoView.getHeight();
        // From 3/4 to 1/2 of the height is a quarter upward, at x = 40 on the left half: 0.5 +
        // 0.25 = 0.75.
        drag(box, 40, height * 3 / 4f, 40, height / 2f);
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        box.findViewById(R.id.video_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Leaving full screen restores the 225 dp window height, converted to pixels.
        assertEquals(NetworkUtilsKt.dp2px(activity, 225f), box.getLayoutParams().height);

        box.findViewById(R.id.video_finish).performClick();
        assertNull(window());
        assertFalse(PlayerManager.INSTANCE.isShown());
        // Only onDismiss has been called; share and download never fired in this test.
        assertEquals("[dismiss]", calls.toString());
    }

    @Test
    public void aVideoThatCannotBeOpenedShowsTheFailureText() {
        // Any attempt to open this path throws the IOException, so the player takes its error
        // path.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/wzdq/gone.mp4"), new IOException("no such file"));
        PlayerManager.INSTANCE.playVideo(activity, "/sdcard/wzdq/gone.mp4", "Gone", true, callback);
        // idle(0) runs the tasks already due without moving the clock.
        idle(0);
        assertEquals("加载失败", ((TextView) window().findViewById(R.id.video_status_text)).getText().toString());
        assertEquals(View.VISIBLE, window().findViewById(R.id.video_status).getVisibility());
        // After the failure the status overlay shows the failure text and nothing plays.
        assertFalse(PlayerManager.INSTANCE.isPlaying());
    }

    @Test
    public void aFinishedVideoPlaysAgainFromTheStart() {
        video("/sdcard/wzdq/short.mp4", 5_000);
        PlayerManager.INSTANCE.playVideo(activity, "/sdcard/wzdq/short.mp4", "Short", true, callback);
        // Six seconds is past the 5 s duration, so playback completes and stops.
        idle(6_000);
        View playPause = window().findViewById(R.id.video_play_pause);
        assertFalse(PlayerManager.INSTANCE.isPlaying());
        assertEquals(View.VISIBLE, playPause.getVisibility());
        playPause.performClick();
        assertTrue(PlayerManager.INSTANCE.isPlaying());
        // Pressing play after completion starts again from the beginning, well under one second
        // in.
        assertTrue(((IjkVideoView) window().findViewById(R.id.video_view)).getCurrentPosition() < 1_000);
    }

    @Test
    public void anotherVideoReplacesTheOneShowingAndTheSameOneGoesOn() {
        video("/sdcard/wzdq/a.mp4", 60_000);
        video("/sdcard/wzdq/b.mp4", 30_000);
        PlayerManager.INSTANCE.playVideo(activity, "/sdcard/wzdq/a.mp4", "A", true, callback);
        // After 2 s of A, B replaces it in the same window.
        idle(2_000);
        PlayerManager.INSTANCE.playVideo(activity, "/sdcard/wzdq/b.mp4", "B", true, callback);
        idle(2_000);
        IjkVideoView videoView = window().findViewById(R.id.video_view);
        assertEquals("B", ((TextView) window().findViewById(R.id.video_title)).getText().toString());
        // The title and the 30 s duration both come from B.
        assertEquals(30_000, videoView.getDuration());
        int position = videoView.getCurrentPosition();
        assertTrue(position >= 1_000);
        PlayerManager.INSTANCE.playVideo(activity, "/sdcard/wzdq/b.mp4", "B", true, callback);
        idle(0);
        // Asking for the path that is already showing keeps its position instead of reopening it.
        assertEquals(position, videoView.getCurrentPosition());
    }

    @Test
    public void aRemoteVideoOnMobileDataWarnsAndOffersTheDownload() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as connected mobile data.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String url = "http://videos.example/clip.mp4";
        video(url, 60_000);
        // The fourth argument, false here, goes with the http URL; in this case the player shows
        // the mobile-data prompt as a toast.
        PlayerManager.INSTANCE.playVideo(activity, url, "Clip", false, callback);
        idle(0);
        assertEquals(activity.getString(com.zendarel.wzdq.R.string.wifiDisableVideoPlayPrompt), ShadowToast.getTextOfLatestToast());

        PlayerBox box = window();
        // A drag without movement acts as a tap and brings up the controls, which include download
        // and share for this video.
        drag(box, 100, 100, 100, 100);
        idle(500);
        View download = box.findViewById(R.id.video_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.video_share).getVisibility());
        download.performClick();
        // The download callback receives the URL and the title passed to playVideo.
        assertEquals("[download " + url + " Clip]", calls.toString());
    }

    @Test
    public void draggingTheWindowMovesItAndKeepsItOnTheScreen() {
        video("/sdcard/wzdq/clip.mp4", 60_000);
        PlayerManager.INSTANCE.playVideo(activity, "/sdcard/wzdq/clip.mp4", "Clip", true, callback);
        idle(0);
        PlayerBox box = window();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) box.getLayoutParams();
        // A 100-pixel downward drag leaves the window's y at 100.
        drag(box, 100, 50, 100, 150);
        idle(500);
        assertEquals(100, params.y);
        // Dragging 1,950 pixels down would go past the screen, so y is clamped to the screen
        // height minus the window's height, keeping the window on the screen.
        drag(box, 100, 50, 100, 2_000);
        idle(500);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - box.getHeight(), params.y);
    }

    /** A video the media player can open, whose first frame shows right after it starts. */
    private static void video(String path, int durationMs) {
        // Registers media of durationMs with no preparation delay. The rendering-start info fires
        // 1 ms into playback, which is what hides the status overlay in these tests.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        info.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
    }

    /**
     * Returns the PlayerBox among the views added to the activity's window manager, or null once
     * the player has been dismissed.
     */
    private PlayerBox window() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof PlayerBox) return (PlayerBox) view;
        }
        return null;
    }

    /**
     * Sends down, a move a quarter of the way, a move to the end and up, 10 ms apart. From 40 to
     * 40 + W/2, for example, the first move lands at 40 + W/8. When from equals to, every event
     * falls on one point and the sequence acts as a tap.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX * 3 + toX) / 4, (fromY * 3 + toY) / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(0);
    }

    /**
     * Runs the main looper for ms of simulated time, as in BrowserHomeTest.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
