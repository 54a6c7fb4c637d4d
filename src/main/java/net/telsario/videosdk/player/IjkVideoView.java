/*
 * Holds at most one IjkMediaPlayer and draws it onto the view's SurfaceTexture. setVideoPath
 * releases any previous player and prepares the new one asynchronously; until preparation ends,
 * start and seekTo only record what to do in mStartWhenPrepared and mSeekWhenPrepared, which the
 * prepared listener then applies. The surface and the player can arrive in either order, and
 * whichever comes second connects to the other. Sizes the player reports feed onMeasure.
 */
package net.telsario.videosdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The picture of IjkPlayer: plays one path or URL through an IjkMediaPlayer and shows it, filling
 * the view (SIZE_FILL) or fitted inside it at the video's aspect ratio (SIZE_FIT).
 */
public class IjkVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int SIZE_FILL = 1;
    public static final int SIZE_FIT = 2;
    private IMediaPlayer mMediaPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    /** Whether playback should run once the player is prepared. */
    private boolean mStartWhenPrepared;
    /**
     * Pending seek in ms; 0 means none, so a seek to 0 before preparation is not queued.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;
    /**
     * 0 until the player reports a size; onMeasure then skips the aspect fit.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mViewSizeType = SIZE_FIT;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** Drops the current video and prepares the one at path; start() plays it once prepared. */
    public void setVideoPath(String path) {
        // Releasing first clears the prepared state, pending seek, start flag and buffer level of
        // the previous video.
        release();
        final IMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                // The outer listener runs before the queued seek and start are applied.
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
                if (mSeekWhenPrepared > 0) mp.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
                if (mStartWhenPrepared) mp.start();
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // After completion or an error the view no longer counts as wanting playback until
                // start is called again.
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mStartWhenPrepared = false;
                // Returns true only when an outer listener exists and reports the error handled.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                mBufferPercentage = percent;
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                setVideoSize(width, height);
            }
        });
        // With a surface already there it is attached now; otherwise onSurfaceTextureAvailable
        // attaches it.
        if (mSurface != null) player.setSurface(mSurface);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            // A path that can't be opened fails as the player's own errors do.
            if (mOnErrorListener != null) mOnErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        // The flag is set either way: before preparation only the flag changes, and onPrepared
        // starts playback.
        if (mPrepared) mMediaPlayer.start();
        mStartWhenPrepared = true;
    }

    public void pause() {
        if (isPlaying()) mMediaPlayer.pause();
        mStartWhenPrepared = false;
    }

    /** Plays the current video again from its start. */
    public void rePlay() {
        // Before preparation seekTo(0) queues nothing, so playback starts wherever preparation
        // leaves it.
        seekTo(0);
        start();
    }

    public void seekTo(int msec) {
        if (mPrepared) mMediaPlayer.seekTo(msec);
        else mSeekWhenPrepared = msec;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // 0 before preparation; the player's long is narrowed to int.
        return mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? (int) mMediaPlayer.getDuration() : 0;
    }

    public int getBufferPercentage() {
        // Reported once a player exists, even before it is prepared.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = null;
        mPrepared = false;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mBufferPercentage = 0;
    }

    /** The current picture, or null while nothing is shown. */
    public Bitmap getScreenShot() {
        return getBitmap();
    }

    public int getVideoViewWidth() {
        return mVideoWidth;
    }

    public int getVideoViewHeight() {
        return mVideoHeight;
    }

    public void setViewSizeType(int type) {
        mViewSizeType = type;
        requestLayout();
    }

    /** Switches between filling the view and fitting the video inside it; returns the new type. */
    public int toggleAspectRatio() {
        setViewSizeType(mViewSizeType == SIZE_FIT ? SIZE_FILL : SIZE_FIT);
        return mViewSizeType;
    }

    private void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY modes and the video size
        // only for UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mViewSizeType == SIZE_FIT && mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares aspect ratios without division. Example: a 1080 by 607
            // view and a 640 by 480 video give 388480 against 518400, so the width shrinks to 607
            // * 640 / 480 = 809 and the video shows at 809 by 607.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface is kept for later players and attached to the current one, if any.
        mSurface = new Surface(texture);
        if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Detaches the player before releasing the surface; returning true lets the TextureView
        // release its SurfaceTexture.
        if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
