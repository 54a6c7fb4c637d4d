/*
 * Wraps an ijkplayer video view in a FrameLayout with its own overlay controls, a side drawer for
 * speed, size, brightness and volume, and touch gestures. initPlayer loads the native libraries
 * and inflates the layout. Player callbacks from the IjkVideoView feed statusChange, a small state
 * machine that decides which overlays, spinners and retry icons show and whether the seek bar is
 * enabled. A Handler on the main looper runs the one-second progress loop, auto-hide, deferred
 * gesture seeks and live-stream retries, and these share the isShowing, isDragging, newPosition
 * and status fields. The host calls play, onPause, onResume, onDestroy and setWindowState, and
 * gets events through OnCtlClick and the chained listener setters; brightness and the tool drawer
 * cast the context to Activity.
 */
package net.telsario.videosdk.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.telsario.videosdk.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The class is its own click and radio-group listener, so onClick and onCheckedChanged tell their
 * sources apart by view or group id.
 */
public class IjkPlayer extends FrameLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Window states are only compared for equality; setWindowState stores one and show() picks
     * which controls appear from it.
     */
    public static final int WINDOW_NORMAL = 1001;
    public static final int WINDOW_SMALL = 1002;
    public static final int WINDOW_FULLSCREEN = 1003;
    /**
     * Message codes for handler; each what value is routed to its own case in handleMessage, and
     * removeMessages calls use the same codes to cancel pending work.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_FADE_OUT = 2;
    private static final int MESSAGE_SEEK_NEW_POSITION = 3;
    private static final int MESSAGE_HIDE_CENTER_BOX = 4;
    private static final int MESSAGE_RESTART_PLAY = 5;
    private String TAG = IjkPlayer.class.getSimpleName();
    private boolean playerSupport;
    /**
     * Playback status codes. statusChange stores one and redraws the overlays for it, while
     * doPauseResume and endGesture sometimes store PLAYING directly without touching the overlays.
     */
    private int STATUS_ERROR = -1;
    private int STATUS_IDLE = 0;
    private int STATUS_LOADING = 1;
    private int STATUS_PLAYING = 2;
    private int STATUS_PAUSE = 3;
    private int STATUS_COMPLETED = 4;
    private int STATUS_PREPARED = 5;
    /**
     * Starts as IDLE, but initPlayerView moves it to ERROR or PREPARED before the constructor
     * returns.
     */
    private int status = STATUS_IDLE;
    private DrawerLayout mRootDrawer;
    private IjkVideoView mVideoView;
    private ImageView mVideoPlayPause;//开始/暂停播放
    private LinearLayout mVideoPlayPauseBox;
    private ProgressBar mVideoVolumeProgress;//调节音量进度条
    private ImageView videoVolumeIcon;//调节音量图标
    private LinearLayout mVideoVolumeBox;//调节音量布局
    private ProgressBar mVideoBrightnessProgress;//调节亮度进度条
    private ImageView mVideoBrightnessIcon;//调节亮度图标
    private LinearLayout mVideoBrightnessBox;//调节亮度布局
    private ImageView mVideoFastForwardIcon;//快进图标
    private TextView mVideoFastForwardText;//快进时间
    private TextView mVideoToTimeText;//快进到
    private TextView mVideoTotalTimeText;//视频总时间
    private LinearLayout mVideoFastForwardBox;//快进布局
    private FrameLayout mVideoCenterBox;//缓冲布局
    private FrameLayout mVideoPrepareLoading;//缓冲布局
    private TextView mVideoStatusText;//视频播放加载文字
    private ImageView mVideoStatusIcon;//视频播放加载错误点击重试图标
    private LinearLayout mVideoStatus;//视频播放加载错误点击重试布局
    private ProgressBar mVideoLoading;//视频播放加载
    private ImageView mVideoCtlPlayPause;//底部开始/暂停
    private SeekBar mVideoSeekBar;//滚动条
    private SeekBar mVideoBrightnessSeekBar;//调节亮度
    private SeekBar mVideoVoiceSeekBar;//调节音量
    private TextView mVideoCurrentTime;//当前播放时间
    private TextView mVideoEndTime;//结束播放时间
    private ImageView mVideoFullscreen;//全屏切换
    private RelativeLayout mVideoBottomBox;
    private ImageButton mVideoFinish;
    private TextView mVideoTitle;//播放视频标题
    private ImageButton mVideoDownload;//下载
    private ImageButton mVideoShare;//分享
    private ImageButton mVideoTool;//更多控制工具
    private RadioButton mRatioPlay_075;//播放比例0.75
    private RadioButton mRatioPlay_1;//播放比例1
    private RadioButton mRatioPlay_125;//播放比例1.25
    private RadioButton mRatioPlay_15;//播放比例1.5
    private RadioButton mRatioPlay_2;//播放比例2
    private RadioGroup mRatioPlayRg;//播放比例RadioGroup
    private RadioButton mScreenSizeFull;//尺寸全屏
    private RadioButton mScreenSize_100;//尺寸100%
    private RadioButton mScreenSize_75;//尺寸75%
    private RadioButton mScreenSize_50;//尺寸50%
    private RadioGroup mScreenSizeRg;//尺寸RadioGroup
    private RelativeLayout mVideoTopBox;
    private RelativeLayout mVideoBox;
    private TextView mNoWifiPrompt;
    /**
     * Set only in onPrepared; setSpeed has no effect until then, or when this player is not an
     * IjkMediaPlayer.
     */
    private IMediaPlayer mPreparedMediaPlayer;
    private AudioManager audioManager;
    //跟播放以及布局有关
    private int mMaxVolume;
    /**
     * Last duration in ms read by setProgress; the seek bar listener converts per-mille progress
     * to ms with it, so before the first progress tick it is 0 and every bar position maps to 0
     * ms.
     */
    private long duration;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, setProgress does nothing
     * and the progress loop stops rescheduling itself.
     */
    private boolean isDragging;
    /**
     * Whether the top and bottom controls are laid out as shown; show() only rebuilds them when
     * this is false and hide(false) only acts when it is true.
     */
    private boolean isShowing;
    /**
     * When true the seek bar seeks on every move and mutes the music stream while dragging; when
     * false one seek is made on release.
     */
    private boolean instantSeeking;
    //生命周期有关
    private long pauseTime;
    /**
     * Position in ms saved by onPause for non-live playback and restored by onResume.
     */
    private int currentPosition;
    //播放相关
    private boolean isLive = false;
    private boolean isLocal = false;
    /**
     * Feature flags read by show() and by the gesture listener; their setters hide the matching
     * buttons at once.
     */
    private boolean supportGesture = true;
    private boolean supportDownload = true;
    private boolean supportShare = true;
    //相关数值
    private int defaultTimeout = 3000;
    /**
     * Brightness base for the current swipe; -1 means none yet, so onBrightnessSlide reads the
     * window value on the first move and endGesture resets it.
     */
    private float brightness = -1;
    /**
     * Volume base for the current swipe, with the same -1 convention as brightness.
     */
    private int volume = -1;
    /**
     * Target position in ms picked by a seek swipe; -1 means none, and MESSAGE_SEEK_NEW_POSITION
     * consumes it and sets it back to -1.
     */
    private long newPosition = -1;
    /**
     * Delay in ms before a live stream is replayed after an error; 0 or less schedules no retry.
     */
    private long defaultRetryTime = 5000;
    //手势有关
    private long positionWhenGesture = 0;
    //横竖屏切换相关
    private int currentWindowState = WINDOW_NORMAL;
    //记录播放地址及标题
    private String url;
    private String title;
    private OnCtlClick onCtlClick;

    /**
     * Screen size read once at init; the size options use the larger side as width and the smaller
     * as height, which is landscape.
     */
    private int screenWidthPixels;
    private int screenHeightPixels;


    /**
     * Each constructor calls initPlayer, so the libraries are loaded and the layout is inflated
     * whatever way the view is created.
     */
    public IjkPlayer(Context context) {
        super(context);
        initPlayer(context);
    }

    public IjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    public IjkPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer(context);
    }

    /**
     * Four-argument form needs API 21, where that super constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPlayer(context);
    }

    /**
     * May be null; every use of onCtlClick checks for null first.
     */
    public void setOnCtlClick(OnCtlClick onCtlClick) {
        this.onCtlClick = onCtlClick;
    }

    /**
     * 加载播放库并初始化界面
     */
    public void initPlayer(Context context) {
        // Any Throwable while loading the native libraries leaves playerSupport false, which makes
        // play and rePlay do nothing and makes initPlayerView show the error status.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibraries error", e);
        }
        //屏幕宽度
        screenWidthPixels = getResources().getDisplayMetrics().widthPixels;
        //屏幕高度
        screenHeightPixels = getResources().getDisplayMetrics().heightPixels;
        // Must run after the screen size is stored, because the size options in the drawer read
        // it.
        initPlayerView(context);
    }

    /**
     * 加载播放界面
     */
    public void initPlayerView(Context context) {
        // Inflates into this view itself, so each findViewById below searches the inflated layout.
        inflate(context, R.layout.view_ijkplayer, this);
        // 播放，暂停及滑动进度条，全屏切换
        mRootDrawer = (DrawerLayout) findViewById(R.id.root_drawer);
        // A transparent scrim keeps the video visible behind the open tool drawer.
        mRootDrawer.setScrimColor(Color.TRANSPARENT);
        //播放框架视图
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        //开始/暂停
        mVideoPlayPause = (ImageView) findViewById(R.id.video_play_pause);
        mVideoPlayPauseBox = (LinearLayout) findViewById(R.id.video_play_pause_box);
        //调节音量
        mVideoVolumeProgress = (ProgressBar) findViewById(R.id.video_volume_progress);
        videoVolumeIcon = (ImageView) findViewById(R.id.video_volume_icon);
        mVideoVolumeBox = (LinearLayout) findViewById(R.id.video_volume_box);
        //调节亮度
        mVideoBrightnessProgress = (ProgressBar) findViewById(R.id.video_brightness_progress);
        mVideoBrightnessIcon = (ImageView) findViewById(R.id.video_brightness_icon);
        mVideoBrightnessBox = (LinearLayout) findViewById(R.id.video_brightness_box);
        //快进
        mVideoFastForwardIcon = (ImageView) findViewById(R.id.video_fastForward_icon);
        mVideoFastForwardText = (TextView) findViewById(R.id.video_fastForward_text);
        mVideoToTimeText = (TextView) findViewById(R.id.video_to_time);
        mVideoTotalTimeText = (TextView) findViewById(R.id.video_total_time);
        mVideoFastForwardBox = (LinearLayout) findViewById(R.id.video_fastForward_box);
        //视频缓冲提示
        mVideoCenterBox = (FrameLayout) findViewById(R.id.video_center_box);
        mVideoPrepareLoading = (FrameLayout) findViewById(R.id.video_prepareLoading);
        mVideoStatusText = (TextView) findViewById(R.id.video_status_text);
        mVideoStatusIcon = (ImageView) findViewById(R.id.video_status_icon);
        mVideoStatus = (LinearLayout) findViewById(R.id.video_status);
        mVideoLoading = (ProgressBar) findViewById(R.id.video_loading);
        //开始/暂停 播放视频
        mVideoCtlPlayPause = (ImageView) findViewById(R.id.video_ctl_play_pause);
        mVideoSeekBar = (SeekBar) findViewById(R.id.video_seekBar);
        mVideoBrightnessSeekBar = (SeekBar) findViewById(R.id.video_brightness_seekBar);
        mVideoVoiceSeekBar = (SeekBar) findViewById(R.id.video_voice_seekBar);
        mVideoCurrentTime = (TextView) findViewById(R.id.video_currentTime);
        mVideoEndTime = (TextView) findViewById(R.id.video_endTime);
        mVideoFullscreen = (ImageView) findViewById(R.id.video_fullscreen);
        mVideoBottomBox = (RelativeLayout) findViewById(R.id.video_bottom_box);
        //返回
        mVideoFinish = (ImageButton) findViewById(R.id.video_finish);
        //视频标题
        mVideoTitle = (TextView) findViewById(R.id.video_title);
        //下载
        mVideoDownload = (ImageButton) findViewById(R.id.video_download);
        //分享
        mVideoShare = (ImageButton) findViewById(R.id.video_share);
        //更多控制工具
        mVideoTool = (ImageButton) findViewById(R.id.video_tool);
        //播放比例
        mRatioPlayRg = (RadioGroup) findViewById(R.id.ratioPlay_rg);
        mRatioPlay_075 = (RadioButton) findViewById(R.id.radioPlay_rb_075);
        mRatioPlay_1 = (RadioButton) findViewById(R.id.radioPlay_rb_1);
        mRatioPlay_125 = (RadioButton) findViewById(R.id.radioPlay_rb_125);
        mRatioPlay_15 = (RadioButton) findViewById(R.id.radioPlay_rb_15);
        mRatioPlay_2 = (RadioButton) findViewById(R.id.radioPlay_rb_2);
        //播放尺寸
        mScreenSizeRg = (RadioGroup) findViewById(R.id.screenSize_rg);
        mScreenSizeFull = (RadioButton) findViewById(R.id.screenSize_full);
        mScreenSize_100 = (RadioButton) findViewById(R.id.screenSize_100);
        mScreenSize_75 = (RadioButton) findViewById(R.id.screenSize_75);
        mScreenSize_50 = (RadioButton) findViewById(R.id.screenSize_50);
        mVideoTopBox = (RelativeLayout) findViewById(R.id.video_top_box);
        mVideoBox = (RelativeLayout) findViewById(R.id.video_box);
        mNoWifiPrompt = (TextView) findViewById(R.id.noWifi_prompt);
        // statusChange(PREPARED) shows the loading text and disables the seek bar; the prepared
        // player is then kept so setSpeed can reach it.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                statusChange(STATUS_PREPARED);
                mPreparedMediaPlayer = mp;
            }
        });
        // Completion first updates the overlays, then runs the host runnable, which is a no-op
        // until onComplete replaces it.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                statusChange(STATUS_COMPLETED);
                oncomplete.run();
            }
        });
        // Returning true reports the error as handled to the player after the overlay and the host
        // listener are updated.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                statusChange(STATUS_ERROR);
                onErrorListener.onError(what, extra);
                return true;
            }
        });
        // Buffering start shows the spinner and buffering end or first rendered frame clears the
        // overlays; every code, handled or not, reaches onInfoListener, and false is returned.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        statusChange(STATUS_LOADING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        statusChange(STATUS_PLAYING);
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频开始渲染
                        statusChange(STATUS_PLAYING);
                        break;
                }
                onInfoListener.onInfo(what, extra);
                return false;
            }
        });
        // Locked closed, the drawer cannot be swiped open; the tool button opens it from code with
        // openDrawer.
        mRootDrawer.setEnabled(false);
        mRootDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The seek bar counts per-mille of the duration, so with a 60000 ms video, progress 250
        // stands for 15000 ms.
        mVideoSeekBar.setMax(1000);
        mVideoSeekBar.setOnSeekBarChangeListener(mSeekListener);
        // Brightness and volume sliders run 0 to 100 and are read as percentages.
        mVideoBrightnessSeekBar.setMax(100);
        mVideoBrightnessSeekBar.setOnSeekBarChangeListener(mBrightnessSeekListener);
        mVideoVoiceSeekBar.setMax(100);
        mVideoVoiceSeekBar.setOnSeekBarChangeListener(mVoiceSeekListener);
        //播放暂停
        mVideoPlayPause.setOnClickListener(this);
        //底部播放暂停
        mVideoCtlPlayPause.setOnClickListener(this);
        //返回
        mVideoFinish.setOnClickListener(this);
        //下载
        mVideoDownload.setOnClickListener(this);
        //分享
        mVideoShare.setOnClickListener(this);
        //更多
        mVideoTool.setOnClickListener(this);
        //切换窗口
        mVideoFullscreen.setOnClickListener(this);
        //播放速率选择
        mRatioPlayRg.setOnCheckedChangeListener(this);
        //播放尺寸
        mScreenSizeRg.setOnCheckedChangeListener(this);
        //音量控制
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Created once and kept by the touch listener below, so its double-tap and scroll state
        // lasts across events.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new PlayerGestureListener());
        // Being clickable makes the box's own touch handling accept the down event when the
        // listener returns false, so the rest of the gesture still reaches it.
        mVideoBox.setClickable(true);
        mVideoBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the detector consumes an event, nothing else runs; an up event it leaves
                // unconsumed ends the gesture, which commits a pending seek and hides the center
                // boxes.
                if (gestureDetector.onTouchEvent(motionEvent))
                    return true;
                // 处理手势结束
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        endGesture();
                        break;
                }
                return false;
            }
        });
        // Clears every overlay before the first status is drawn; with no native support the error
        // status and its retry icon show, otherwise the loading text.
        hideAll();
        if (!playerSupport) {
            statusChange(STATUS_ERROR);
            showStatus("格式不支持");
        } else {
            statusChange(STATUS_PREPARED);
        }
    }

    /**
     * 滑动结束
     */
    private void endGesture() {
        // A seek swipe that began while status was PAUSE restarts playback; positionWhenGesture is
        // only set by seek swipes.
        if (positionWhenGesture != 0 && status == STATUS_PAUSE) {
            status = STATUS_PLAYING;
            start();
        }
        // Resetting the bases means the next swipe rereads the current position, volume and
        // brightness.
        positionWhenGesture = 0;
        volume = -1;
        brightness = -1;
        // 再隐藏掉滑动UI
        if (newPosition >= 0) {
            handler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        // The volume, brightness and seek boxes stay up 500 ms after the finger lifts; a newer
        // swipe cancels this pending hide.
        handler.removeMessages(MESSAGE_HIDE_CENTER_BOX);
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_CENTER_BOX, 500);
    }

    /**
     * 设置进度
     */
    private long setProgress() {
        // Returns 0 without touching the UI while dragging, so ticks do not pull the thumb away
        // from the finger; otherwise returns the current position in ms.
        long position;
        if (isDragging) {
            return 0;
        } else {
            position = mVideoView.getCurrentPosition();
            long duration = mVideoView.getDuration();
            if (mVideoSeekBar != null) {
                // A zero duration skips the bar update, which avoids dividing by zero; e.g. 30000
                // of 120000 ms gives progress 250.
                if (duration > 0) {
                    long pos = 1000L * position / duration;
                    mVideoSeekBar.setProgress((int) pos);
                }
                // Buffer percentage is scaled by 10 to the 0..1000 bar range, so 45% buffered
                // gives secondary progress 450.
                int percent = mVideoView.getBufferPercentage();
                mVideoSeekBar.setSecondaryProgress(percent * 10);
            }
            // Stores the duration for the seek bar listener, which has no other way to convert
            // progress to ms.
            this.duration = duration;
            mVideoCurrentTime.setText(generateTime(position));
            mVideoEndTime.setText(" / " + generateTime(this.duration));
        }
        return position;
    }

    /**
     * 得到当前是否是出错状态
     */
    public boolean isPlayerError() {
        return status == STATUS_ERROR;
    }

    /**
     * 得到当前播放状态
     */
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * Returns true only when the tool drawer was open and is now closing, so a host can consume
     * the back press with it.
     */
    public boolean closeToolDrawer() {
        if (mRootDrawer.isDrawerOpen(Gravity.END)) {
            mRootDrawer.closeDrawer(Gravity.END);
            return true;
        }
        return false;
    }

    /**
     * Only reaches the player kept in onPrepared, and only when it is an IjkMediaPlayer.
     */
    public void setSpeed(float speed) {
        if (mPreparedMediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) (mPreparedMediaPlayer)).setSpeed(speed);
        }
    }

    /**
     * 播放控件
     */
    public void play(String url) {
        // The address is stored even when the native player is missing; otherwise the loading
        // overlay is shown, the path is handed to the video view, and start is called.
        this.url = url;
        if (playerSupport) {
            statusChange(STATUS_PREPARED);
            mVideoView.setVideoPath(url);
            start();
        }
    }

    /**
     * 重新播放
     */
    public void rePlay(String url) {
        // Same as play, but ends with the video view's rePlay instead of start.
        this.url = url;
        if (playerSupport) {
            statusChange(STATUS_PREPARED);
            mVideoView.setVideoPath(url);
            reStart();
        }
    }

    /**
     * Truncates to whole seconds and adds hours only when there are any: 3725000 ms gives
     * 01:02:05, 65000 ms gives 01:05.
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 开始播放失败后的重试间隔时间
     */
    public void setDefaultRetryTime(long defaultRetryTime) {
        // Only used for live streams; see statusChange.
        this.defaultRetryTime = defaultRetryTime;
    }

    /**
     * 设置title
     */
    public void setTitle(CharSequence title) {
        // The plain string is kept for the share and download callbacks.
        this.title = title.toString();
        mVideoTitle.setText(title);
    }

    /**
     * 播放暂停
     */
    private void doPauseResume() {
        // After completion the big play button is hidden, playback is sought back to 0 and
        // restarted; status is set directly so the overlays are not redrawn.
        if (status == STATUS_COMPLETED) {
            mVideoPlayPause.setVisibility(View.GONE);
            mVideoView.seekTo(0);
            status = STATUS_PLAYING;
            start();
        } else if (mVideoView.isPlaying()) {
            statusChange(STATUS_PAUSE);
            pause();
        } else {
            // Playing again, so that onPause pauses it and onResume starts it.
            status = STATUS_PLAYING;
            start();
        }
        // Icons follow the video view's own playing state, not the status field.
        updatePausePlay();
    }

    /**
     * Reports whether the view is fullscreen right now; currentWindowState changes only through
     * setWindowState, so the icon refresh here still shows the old state until the host calls it.
     */
    public void toggleFullScreen() {
        if (onCtlClick != null) {
            onCtlClick.onScreenToggleClick(this.currentWindowState == WINDOW_FULLSCREEN);
        }
        updateFullScreenButton();
    }

    /**
     * Fullscreen shows the shrink icon and every other state shows the enlarge icon.
     */
    private void updateFullScreenButton() {
        if (this.currentWindowState == WINDOW_FULLSCREEN) {
            mVideoFullscreen.setImageResource(R.drawable.icon_video_small);
        } else {
            mVideoFullscreen.setImageResource(R.drawable.icon_video_large);
        }
    }

    public int getCurrentWindowState() {
        return currentWindowState;
    }

    /**
     * =================================================================================
     * 生命周期有关
     * =================================================================================
     */
    public void onPause() {
        // Controls are shown with timeout 0, so no fade-out is scheduled and they stay up.
        pauseTime = System.currentTimeMillis();
        show(0);
        // Only a playing video is paused; status stays PLAYING so onResume knows to start it
        // again, and live streams keep no position.
        if (status == STATUS_PLAYING) {
            pause();
            if (!isLive) {
                currentPosition = (int) mVideoView.getCurrentPosition();
            }
        }
    }

    /**
     * Resumes only if status is still PLAYING; a live stream seeks to 0 and on-demand playback
     * seeks to the position saved in onPause, if positive.
     */
    public void onResume() {
        pauseTime = 0;
        if (status == STATUS_PLAYING) {
            if (isLive) {
                mVideoView.seekTo(0);
            } else if (currentPosition > 0) {
                mVideoView.seekTo(currentPosition);
            }
            start();
        }

    }

    /**
     * @param w 播放窗口的宽度
     * @param h 播放窗口的高度
     */
    public void setVideoSize(final int w, final int h) {
        // Resizes the outer video box, not the video view, 200 ms after the call, then refreshes
        // the fullscreen icon.
        if (mVideoView != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = mVideoBox.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;
                    mVideoBox.setLayoutParams(layoutParams);
                    updateFullScreenButton();
                }
            }, 200);

        }
    }

    /**
     * 获取当前截屏帧
     */
    public Bitmap getCurrentFrame() {
        // Frame passed to the share and download callbacks.
        return mVideoView.getScreenShot();
    }

    public int getVideoWidth() {
        return mVideoView.getVideoViewWidth();
    }

    public int getVideoHeight() {
        return mVideoView.getVideoViewHeight();
    }

    /**
     * 停止播放器
     */
    public void onDestroy() {
        // Pending messages are cleared first so no progress tick, fade-out, seek or live retry
        // runs against a stopped player.
        handler.removeCallbacksAndMessages(null);
        mVideoView.stopPlayback();
    }


    /**
     * =================================================================================
     * 播放控制有关
     * =================================================================================
     */
    public void start() {
        mVideoView.start();
    }

    public void reStart() {
        mVideoView.rePlay();
    }

    public
    void pause() {
        mVideoView.pause();
    }

    /**
     * force hides even when isShowing is false; the progress loop is stopped and the fullscreen
     * button is made INVISIBLE, so it keeps its layout space.
     */
    public void hide(boolean force) {
        if (force || isShowing) {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            showBottomControl(false);
            mVideoTopBox.setVisibility(View.GONE);
            mVideoPlayPauseBox.setVisibility(View.GONE);
            mVideoFullscreen.setVisibility(INVISIBLE);
            isShowing = false;
            onControlPanelVisibilityChangeListener.change(false);
        }
    }

    /**
     * Stores the status first, since showStatus reads it. PREPARED shows the loading text and
     * locks seeking; COMPLETED shows the big play button for on-demand only; ERROR shows the
     * failure text and locks seeking; LOADING shows the spinner; PLAYING clears overlays and
     * unlocks seeking for on-demand only. IDLE, PAUSE and live completion only store the value.
     */
    private void statusChange(int newStatus) {
        status = newStatus;
        if (status == STATUS_PREPARED) {
            hideAll();
            showStatus("加载中...");
            setCtlEnable(false);
        } else if (!isLive && status == STATUS_COMPLETED) {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            hideAll();
            mVideoPlayPause.setVisibility(View.VISIBLE);
            setCtlEnable(true);
        } else if (status == STATUS_ERROR) {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            hideAll();
            if (isLive) {
                showStatus("加载失败");
                if (defaultRetryTime > 0) {
                    // The retry message calls play(url); if that fails again this branch schedules
                    // the next retry, so a live stream keeps retrying every defaultRetryTime.
                    handler.sendEmptyMessageDelayed(MESSAGE_RESTART_PLAY, defaultRetryTime);
                }
            } else {
                showStatus("加载失败");
            }
            setCtlEnable(false);
        } else if (status == STATUS_LOADING) {
            hideAll();
            mVideoLoading.setVisibility(View.VISIBLE);
            setCtlEnable(true);
        } else if (status == STATUS_PLAYING) {
            hideAll();
            if (!isLive) {
                setCtlEnable(true);
            }
        }
    }

    /**
     * Only the seek bar is affected; play and pause stay clickable.
     */
    public void setCtlEnable(boolean isEnable) {
        mVideoSeekBar.setEnabled(isEnable);
    }

    /**
     * Hiding with force and showing again makes show() rebuild the controls for the new state,
     * even if they were already visible.
     */
    public void setWindowState(int windowState) {
        this.currentWindowState = windowState;
        hide(true);
        show(defaultTimeout);
    }

    /**
     * 隐藏所有界面
     */
    private void hideAll() {
        // Leaves isShowing as it was while hiding the controls and telling the listener they are
        // gone.
        mVideoPlayPause.setVisibility(View.GONE);
        mVideoTopBox.setVisibility(View.GONE);
        mVideoLoading.setVisibility(View.GONE);
        mVideoFullscreen.setVisibility(INVISIBLE);
        mVideoStatus.setVisibility(View.GONE);
        showBottomControl(false);
        onControlPanelVisibilityChangeListener.change(false);
    }

    /**
     * 展示状态
     */
    private void showStatus(String statusText) {
        // Status must already be set: PREPARED shows the loading frame, ERROR shows the retry
        // icon, anything else only the text.
        mVideoStatus.setVisibility(View.VISIBLE);
        mVideoStatusText.setText(statusText);
        if (status == STATUS_PREPARED) {
            mVideoStatusIcon.setVisibility(GONE);
            mVideoPrepareLoading.setVisibility(View.VISIBLE);
        } else if (status == STATUS_ERROR) {
            mVideoPrepareLoading.setVisibility(GONE);
            mVideoStatusIcon.setVisibility(View.VISIBLE);
        } else {
            mVideoPrepareLoading.setVisibility(GONE);
            mVideoStatusIcon.setVisibility(GONE);
        }
    }

    /**
     * 根据播放状态设置播放，暂停状态
     */
    private void updatePausePlay() {
        // In the small window the center play button is shown only while the video is not playing.
        if (mVideoView.isPlaying()) {
            mVideoPlayPause.setImageResource(R.drawable.icon_video_window_pause);
            mVideoCtlPlayPause.setImageResource(R.drawable.icon_video_pause);
            if (currentWindowState == WINDOW_SMALL) {
                mVideoPlayPauseBox.setVisibility(View.GONE);
                mVideoPlayPause.setVisibility(View.GONE);
            }
        } else {
            mVideoPlayPause.setImageResource(R.drawable.icon_video_window_play);
            mVideoCtlPlayPause.setImageResource(R.drawable.icon_video_play);
            if (currentWindowState == WINDOW_SMALL) {
                mVideoPlayPauseBox.setVisibility(View.VISIBLE);
                mVideoPlayPause.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示播放窗口界面 自动隐藏
     */
    public void show(int timeout) {
        // Controls are only made visible when hidden; bottom controls are skipped for live
        // streams.
        if (!isShowing) {
            mVideoTopBox.setVisibility(View.VISIBLE);
            if (!isLive) {
                showBottomControl(true);
            }
            mVideoFullscreen.setVisibility(VISIBLE);
            isShowing = true;
            onControlPanelVisibilityChangeListener.change(true);
        }
        updatePausePlay();
        // cause the progress bar to be updated even if isShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);

        // The new message is not queued yet, so removeMessages only cancels an older fade-out;
        // timeout 0 leaves none queued.
        Message msg = handler.obtainMessage(MESSAGE_FADE_OUT);
        handler.removeMessages(MESSAGE_FADE_OUT);
        if (timeout != 0) {
            handler.sendMessageDelayed(msg, timeout);
        }

        // The small window cancels the fade-out so its controls stay, and keeps only the finish,
        // center play and fullscreen buttons.
        if (currentWindowState == WINDOW_SMALL) {
            handler.removeMessages(MESSAGE_FADE_OUT);
            mVideoTopBox.setVisibility(View.VISIBLE);
            mVideoShare.setVisibility(View.GONE);
            mVideoTool.setVisibility(View.GONE);
            mVideoDownload.setVisibility(View.GONE);
            mVideoFinish.setVisibility(View.VISIBLE);
            if (!mVideoView.isPlaying()) {
                mVideoPlayPauseBox.setVisibility(View.VISIBLE);
                mVideoPlayPause.setVisibility(View.VISIBLE);
            }
            mVideoFullscreen.setVisibility(VISIBLE);
            mVideoCurrentTime.setVisibility(View.GONE);
            mVideoSeekBar.setVisibility(View.GONE);
            mVideoCtlPlayPause.setVisibility(View.GONE);
            mVideoEndTime.setVisibility(View.GONE);
            mVideoTitle.setVisibility(View.GONE);
            mVideoFastForwardBox.setVisibility(GONE);
        } else if (currentWindowState == WINDOW_NORMAL) {
            if (!isLocal && supportShare)
                mVideoShare.setVisibility(View.VISIBLE);
            if (!isLocal && !isLive && supportDownload)
                mVideoDownload.setVisibility(View.VISIBLE);
            mVideoTool.setVisibility(View.GONE);
            mVideoPlayPauseBox.setVisibility(View.VISIBLE);
            mVideoPlayPause.setVisibility(View.VISIBLE);
            mVideoCtlPlayPause.setVisibility(View.GONE);
            mVideoTitle.setVisibility(View.GONE);
        } else if (currentWindowState == WINDOW_FULLSCREEN) {
            if (!isLocal && supportShare)
                mVideoShare.setVisibility(View.VISIBLE);
            if (!isLocal && !isLive && supportDownload)
                mVideoDownload.setVisibility(View.VISIBLE);
            mVideoTool.setVisibility(View.GONE);
            mVideoPlayPauseBox.setVisibility(View.GONE);
            mVideoPlayPause.setVisibility(View.GONE);
            mVideoCtlPlayPause.setVisibility(View.VISIBLE);
            mVideoTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示底部控制
     */
    private void showBottomControl(boolean isShow) {
        // The bottom row is switched as one: play button, both times and the seek bar.
        mVideoCtlPlayPause.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mVideoCurrentTime.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mVideoEndTime.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mVideoSeekBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * 滑动控制有关
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up while dragging, and stopping ticks keeps
            // them from moving the thumb.
            isDragging = true;
            show(3600000);
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            mVideoStatus.setVisibility(View.GONE);
            // Converts per-mille to ms with the stored duration: progress 300 of 200000 ms gives
            // 60000, shown as 01:00.
            int newposition = (int) (duration * progress * 1.0 / 1000);
            String time = generateTime(newposition);
            if (instantSeeking) {
                mVideoView.seekTo(newposition);
            }
            mVideoCurrentTime.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (!instantSeeking) {
                mVideoView.seekTo((int) (duration * bar.getProgress() * 1.0 / 1000));
            }
            show(defaultTimeout);
            // show() just queued an immediate tick; removing it makes the first refresh come 1 s
            // after release, once isDragging is false.
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            isDragging = false;
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }
    };

    /**
     * 亮度滑动条
     */
    private final SeekBar.OnSeekBarChangeListener mBrightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only a drag applies brightness: a gesture or the drawer moves the slider from code, and
            // the gesture keeps its own base.
            if (fromuser) {
                // Progress 40 sets 0.4; setBrightness also makes it the base for the next swipe.
                setBrightness(progress / 100f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    /**
     * 音量滑动条
     */
    private final SeekBar.OnSeekBarChangeListener mVoiceSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only a drag sets the volume: a gesture or the drawer moves the slider from code.
            if (fromuser) {
                // With a max volume of 15, progress 50 gives index 7.
                setVolume(progress / 100f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    /**
     * Dispatches by the clicked view's id; each id maps to one action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_fullscreen) {
            toggleFullScreen();

        } else if (id == R.id.video_play_pause) {
            // Both play buttons toggle playback and then restart the fade-out timer.
            doPauseResume();
            show(defaultTimeout);

        } else if (id == R.id.video_ctl_play_pause) {
            doPauseResume();
            show(defaultTimeout);

        } else if (id == R.id.video_finish) {
            // Playback stops before the host is told, so the host may leave at once.
            onDestroy();
            if (onCtlClick != null) {
                onCtlClick.onFinishClick();
            }

        } else if (id == R.id.video_share) {
            // Only called with a listener and a non-empty address, and passes the current frame.
            if (onCtlClick != null && !TextUtils.isEmpty(url)) {
                onCtlClick.onShareClick(url, title, getCurrentFrame());
            }

        } else if (id == R.id.video_tool) {
            // The sliders are resynced with the window brightness and the music volume only when
            // the brightness slider and the brightness overlay disagree, or before any brightness
            // gesture (the overlay is at least 1 after one). The context must be an Activity.
            if (mVideoBrightnessSeekBar.getProgress() != mVideoBrightnessProgress.getProgress() || mVideoBrightnessProgress.getProgress() == 0) {
                Activity activity = (Activity) getContext();//需要activity对象
                float brightness = activity.getWindow().getAttributes().screenBrightness;
                if (brightness < 0) {
                    // A negative window brightness follows the system setting; the slider then
                    // shows 50.
                    brightness = (float) 0.5;
                }
                // The volume is read as a float so the division is not integer: 7 of 15 gives
                // progress 46.
                float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (curVolume < 0) {
                    curVolume = 0;
                }
                mVideoBrightnessSeekBar.setProgress((int) (brightness * 100));
                mVideoVoiceSeekBar.setProgress((int) ((curVolume / mMaxVolume) * 100));
            }
            mRootDrawer.openDrawer(Gravity.END);

        } else if (id == R.id.video_download) {
            // Same conditions and arguments as share.
            if (onCtlClick != null && !TextUtils.isEmpty(url)) {
                onCtlClick.onDownloadClick(url, title, getCurrentFrame());
            }

        }
    }

    /**
     * Radiobutton group
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Both radio groups share this listener; the group id picks the option set.
        int id = radioGroup.getId();
        if (id == R.id.ratioPlay_rg) {
            // Each speed option calls setSpeed and gives the checked button the highlight colour,
            // all others white.
            if (checkedId == R.id.radioPlay_rb_075) {
                setSpeed(0.75f);
                mRatioPlay_075.setTextColor(Color.parseColor("#EC4242"));
                mRatioPlay_1.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_125.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_15.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_2.setTextColor(Color.parseColor("#FFFFFF"));

            } else if (checkedId == R.id.radioPlay_rb_1) {
                setSpeed(1.0f);
                mRatioPlay_075.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_1.setTextColor(Color.parseColor("#EC4242"));
                mRatioPlay_125.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_15.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_2.setTextColor(Color.parseColor("#FFFFFF"));

            } else if (checkedId == R.id.radioPlay_rb_125) {
                setSpeed(1.25f);
                mRatioPlay_075.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_1.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_125.setTextColor(Color.parseColor("#EC4242"));
                mRatioPlay_15.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_2.setTextColor(Color.parseColor("#FFFFFF"));

            } else if (checkedId == R.id.radioPlay_rb_15) {
                setSpeed(1.5f);
                mRatioPlay_075.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_1.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_125.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_15.setTextColor(Color.parseColor("#EC4242"));
                mRatioPlay_2.setTextColor(Color.parseColor("#FFFFFF"));

            } else if (checkedId == R.id.radioPlay_rb_2) {
                setSpeed(2.0f);
                mRatioPlay_075.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_1.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_125.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_15.setTextColor(Color.parseColor("#FFFFFF"));
                mRatioPlay_2.setTextColor(Color.parseColor("#EC4242"));
            }
        } else if (id == R.id.screenSize_rg) {
            // Full and 100% both use the landscape screen size and differ only in size type, fill
            // versus fit.
            if (checkedId == R.id.screenSize_full) {
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = Math.max(screenWidthPixels, screenHeightPixels);
                layoutParams.height = Math.min(screenWidthPixels, screenHeightPixels);
                mVideoView.setLayoutParams(layoutParams);
                mVideoView.setViewSizeType(IjkVideoView.SIZE_FILL);
                mScreenSizeFull.setTextColor(Color.parseColor("#EC4242"));
                mScreenSize_100.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_75.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_50.setTextColor(Color.parseColor("#FFFFFF"));

            } else if (checkedId == R.id.screenSize_100) {
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = Math.max(screenWidthPixels, screenHeightPixels);
                layoutParams.height = Math.min(screenWidthPixels, screenHeightPixels);
                mVideoView.setLayoutParams(layoutParams);
                mVideoView.setViewSizeType(IjkVideoView.SIZE_FIT);
                mScreenSizeFull.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_100.setTextColor(Color.parseColor("#EC4242"));
                mScreenSize_75.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_50.setTextColor(Color.parseColor("#FFFFFF"));

            } else if (checkedId == R.id.screenSize_75) {
                // Scaled sizes use both screen sides: 1920x1080 gives 1440x810 at 75%.
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = (int) (Math.max(screenWidthPixels, screenHeightPixels) * 0.75);
                layoutParams.height = (int) (Math.min(screenWidthPixels, screenHeightPixels) * 0.75);
                mVideoView.setLayoutParams(layoutParams);
                mVideoView.setViewSizeType(IjkVideoView.SIZE_FIT);
                mScreenSizeFull.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_100.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_75.setTextColor(Color.parseColor("#EC4242"));
                mScreenSize_50.setTextColor(Color.parseColor("#FFFFFF"));

            } else if (checkedId == R.id.screenSize_50) {
                // At 50% a 1920x1080 screen gives 960x540.
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.width = (int) (Math.max(screenWidthPixels, screenHeightPixels) * 0.5);
                layoutParams.height = (int) (Math.min(screenWidthPixels, screenHeightPixels) * 0.5);
                mVideoView.setLayoutParams(layoutParams);
                mVideoView.setViewSizeType(IjkVideoView.SIZE_FIT);
                mScreenSizeFull.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_100.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_75.setTextColor(Color.parseColor("#FFFFFF"));
                mScreenSize_50.setTextColor(Color.parseColor("#EC4242"));

            }
        }
    }

    /**
     * firstTouch makes each swipe choose seek, volume or brightness once, on its first scroll
     * event.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean firstTouch;
        private boolean volumeControl;
        private boolean toSeek;

        /**
         * 双击
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed and do nothing.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The parent returns false for down events, so the box's own handling still receives
            // them.
            firstTouch = true;
            return super.onDown(e);
        }


        /**
         * 滑动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With gestures off every swipe is passed on unhandled; taps still work.
            if (!supportGesture) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // Distances are cumulative from the down point, not the per-event deltas.
            float downX = e1.getX(), downY = e1.getY();
            // How far the finger has moved up and left from the touch-down point.
            float upDistance = downY - e2.getY();
            float leftDistance = downX - e2.getX();
            if (firstTouch) {
                // Direction comes from the first scroll step, with ties counted as horizontal;
                // swipes starting in the right half control volume.
                toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                volumeControl = downX > mVideoBox.getWidth() * 0.5f;
                firstTouch = false;
            }
            if (toSeek) {
                // Seek swipes do nothing for live streams or the small window.
                if (!isLive && currentWindowState != IjkPlayer.WINDOW_SMALL) {
                    if (positionWhenGesture == 0) {
                        positionWhenGesture = mVideoView.getCurrentPosition();
                    }
                    // Dragging right across the whole view width gives +1 and left gives -1.
                    onProgressSlide(-leftDistance / mVideoView.getWidth());
                }
            } else {
                // Volume and brightness swipes only work in fullscreen.
                if (currentWindowState != IjkPlayer.WINDOW_FULLSCREEN) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                // Upward is positive; a swipe of half the view height gives 0.5.
                float percent = upDistance / mVideoView.getHeight();
                if (volumeControl) {
                    onVolumeSlide(percent);
                } else {
                    onBrightnessSlide(percent);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap hides shown controls, except in the small window where it toggles playback;
            // hidden controls are shown.
            if (isShowing) {
                if (currentWindowState != WINDOW_SMALL) {
                    hide(false);//隐藏控制界面
                } else {
                    doPauseResume();
                }
            } else {
                show(defaultTimeout);//显示控制界面
            }
            return true;
        }

    }

    /**
     * 滑动改变声音大小
     */
    private void onVolumeSlide(float percent) {
        // The base volume is read once per swipe, so each move applies the total distance from it
        // rather than adding up.
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0)
                volume = 0;

        }
        // Controls are hidden so only the volume box shows.
        hide(true);
        // With max 15, base 5 and percent 0.4 the index is 6 + 5 = 11, shown as 73%.
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // 变更进度条
        int volumePercent = (int) ((index * 1.0 / mMaxVolume) * 100);
        // The brightness box is hidden so only one center box is on screen.
        mVideoBrightnessBox.setVisibility(View.GONE);
        mVideoVolumeBox.setVisibility(View.VISIBLE);
        mVideoVolumeProgress.setProgress(volumePercent);
        mVideoVolumeProgress.setVisibility(View.VISIBLE);
        // The slider only follows: its listener ignores changes made from code.
        mVideoVoiceSeekBar.setProgress(volumePercent);
    }

    /**
     * 设置音量
     */
    private void setVolume(float percent) {
        // Truncates, so 0.5 of 15 gives 7; results are clamped to 0..max.
        int index = (int) (percent * mMaxVolume);
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * 滑动调整进度
     */
    private void onProgressSlide(float percent) {
        // The reach is the time left, capped at 100 s, and backward drags use the same reach: at
        // 30 of 60 s a half-width left drag moves 15 s back.
        long position = positionWhenGesture;
        long duration = mVideoView.getDuration();
        long deltaMax = Math.min(100 * 1000, duration - position);
        long delta = (long) (deltaMax * percent);
        newPosition = delta + position;
        // Clamps to 0..duration; at 0 the delta becomes minus the start so the shown change
        // matches the target.
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        // Changes under one second leave the seek box as it was.
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            mVideoFastForwardBox.setVisibility(View.VISIBLE);
            String toTime = generateTime(newPosition);
            String totalTime = generateTime(duration);
            String deltaTime = showDelta > 0 ? ("+" + generateTime(delta)) : "-" + generateTime(-delta);
            if (showDelta > 0) {
                mVideoFastForwardIcon.setImageResource(R.drawable.icon_video_forward);
            } else {
                mVideoFastForwardIcon.setImageResource(R.drawable.icon_video_back);
            }
            mVideoFastForwardText.setText(deltaTime);
            mVideoToTimeText.setText(toTime);
            mVideoTotalTimeText.setText(" /" + totalTime);
        }
    }

    /**
     * 滑动改变亮度
     */
    private void onBrightnessSlide(float percent) {
        // The base is read once per swipe; a zero or negative window value, including
        // follow-system, becomes 0.5, and tiny values are raised to 0.01.
        if (brightness < 0) {
            brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f)
                brightness = 0.50f;
            if (brightness < 0.01f)
                brightness = 0.01f;
        }
        Log.d(this.getClass().getSimpleName(), "brightness:" + brightness + ",percent:" + percent);
        mVideoBrightnessBox.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();
        // Base plus swipe, clamped to 0.01..1: base 0.5 and a 30% upward swipe give 0.8, shown as
        // 80.
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        mVideoBrightnessProgress.setProgress((int) (lpa.screenBrightness * 100));
        // The slider only follows: its listener ignores changes made from code.
        mVideoBrightnessSeekBar.setProgress((int) (lpa.screenBrightness * 100));
        ((Activity) getContext()).getWindow().setAttributes(lpa);
    }

    /**
     * 设置亮度
     */
    private void setBrightness(float percent) {
        // The unclamped value becomes the swipe base, while the window gets a value clamped to
        // 0.01..1, so 0 sets the window to 0.01.
        WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();
        lpa.screenBrightness = percent;
        brightness = percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        ((Activity) getContext()).getWindow().setAttributes(lpa);
    }

    /**
     * Runs on the main looper, so every message touches views on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    // Reschedules itself every second only while the controls show and no drag is
                    // active; hide removes the pending tick.
                    setProgress();
                    if (!isDragging && isShowing) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                        updatePausePlay();
                    }
                    break;
                case MESSAGE_FADE_OUT:
                    hide(false);
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // Live streams never seek; the target is reset after use so a repeat message
                    // does nothing.
                    if (!isLive && newPosition >= 0) {
                        mVideoView.seekTo((int) newPosition);
                        newPosition = -1;
                    }
                    break;
                case MESSAGE_HIDE_CENTER_BOX:
                    mVideoVolumeBox.setVisibility(View.GONE);
                    mVideoBrightnessBox.setVisibility(View.GONE);
                    mVideoFastForwardBox.setVisibility(View.GONE);
                    break;
                case MESSAGE_RESTART_PLAY:
                    // Replays the stored address; see the live branch in statusChange.
                    play(url);
                    break;
            }
        }
    };


    /**
     * Default listeners do nothing, so the callbacks can be called without a null check; the
     * chained setters replace them.
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(int what, int extra) {

        }
    };

    /**
     * Returns this so the listener setters can be chained.
     */
    public IjkPlayer onError(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
        return this;
    }

    private Runnable oncomplete = new Runnable() {
        @Override
        public void run() {

        }
    };

    public IjkPlayer onComplete(Runnable complete) {
        this.oncomplete = complete;
        return this;
    }

    private OnInfoListener onInfoListener = new OnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {

        }
    };

    public IjkPlayer onInfo(OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
        return this;
    }

    private OnControlPanelVisibilityChangeListener onControlPanelVisibilityChangeListener = new OnControlPanelVisibilityChangeListener() {
        @Override
        public void change(boolean isShowing) {

        }
    };

    /**
     * Sets the same field as onControlPanelVisibilityChange.
     */
    public IjkPlayer onControlPanelVisibilityChang(OnControlPanelVisibilityChangeListener listener) {
        this.onControlPanelVisibilityChangeListener = listener;
        return this;
    }

    /**
     * Hides download and share and locks seeking for live; false unlocks seeking, and the buttons
     * come back the next time show() runs.
     */
    public void live(boolean isLive) {
        this.isLive = isLive;
        if (isLive) {
            mVideoDownload.setVisibility(GONE);
            mVideoShare.setVisibility(GONE);
        }
        setCtlEnable(!isLive);
    }

    /**
     * Local sources hide share and download; show() keeps them hidden while the flag is set.
     */
    public void isLocal(boolean isLocal) {
        this.isLocal = isLocal;
        if (isLocal) {
            mVideoDownload.setVisibility(GONE);
            mVideoShare.setVisibility(GONE);
        }
    }


    /**
     * Delegates to the video view; returns this for chaining.
     */
    public IjkPlayer toggleAspectRatio() {
        if (mVideoView != null) {
            mVideoView.toggleAspectRatio();
        }
        return this;
    }

    /**
     * Truncates, so 10 dp at density 2.0 gives 20 px.
     */
    public int dip2pixel(Context context, float n) {
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n, context.getResources().getDisplayMetrics());
        return value;
    }

    /**
     * Divides by density, densityDpi over 160: at 480 dpi, 90 px gives 30 dp.
     */
    public float pixel2dip(Context context, float n) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = n / (metrics.densityDpi / 160f);
        return dp;
    }

    public void setSupportGesture(boolean supportGesture) {
        this.supportGesture = supportGesture;
    }

    public void setFinishBtnVisible(boolean supportFinishBtn) {
        this.mVideoFinish.setVisibility(supportFinishBtn ? VISIBLE : GONE);
    }

    /**
     * False hides the button at once; true only lets show() display it next time.
     */
    public void setSupportDownload(boolean supportDownload) {
        this.supportDownload = supportDownload;
        if (!supportDownload) {
            mVideoDownload.setVisibility(GONE);
        }
    }

    public void setSupportShare(boolean supportShare) {
        this.supportShare = supportShare;
        if (!supportShare) {
            mVideoShare.setVisibility(GONE);
        }
    }

    public IjkPlayer onControlPanelVisibilityChange(OnControlPanelVisibilityChangeListener listener) {
        this.onControlPanelVisibilityChangeListener = listener;
        return this;
    }


    /**
     * what and extra are passed on as the player reported them.
     */
    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    /**
     * Called with true when show() reveals the controls and with false by hide and hideAll.
     */
    public interface OnControlPanelVisibilityChangeListener {
        void change(boolean isShowing);
    }

    /**
     * Host callbacks for the control buttons; each one is only called when a listener is set.
     */
    public interface OnCtlClick {
        void onScreenToggleClick(boolean isToSmall);//全屏切换事件，传入当前是否为全屏窗口

        void onFinishClick();

        void onShareClick(String url, String title, Bitmap bitmap);

        void onDownloadClick(String url, String title, Bitmap bitmap);
    }
}
