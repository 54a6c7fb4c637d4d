/*
 * Keeps one shared player for the app and routes play requests to it. The first request shows the
 * player and wires its control clicks to the caller's callback. Later requests made while it is
 * shown only switch the video. All state lives in this object's fields, so a new callback takes
 * effect only after dismiss has reset them.
 */
package com.zendarel.wzdq.widget.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import com.zendarel.wzdq.util.convertToString
import net.telsario.videosdk.player.IjkPlayer

object PlayerManager {
    private var mShowing = false
    /**
     * Created lazily by getPlayer and dropped on dismiss, so each showing after a dismiss gets a
     * fresh instance.
     */
    private var mPlayer: KingPlayer? = null
    private var mVideoPath: String? = null
    private var mVideoName: String? = null

    /**
     * The activity is used only when no player exists yet, so a later call with another activity
     * still gets the player built for the first one.
     */
    private fun getPlayer(activity: Activity): KingPlayer {
        if (mPlayer == null) mPlayer = KingPlayer(activity)
        return mPlayer!!
    }

    fun isShown() = mShowing

    fun playVideo(
        activity: Activity,
        videoPath: String,
        videoName: String,
        isLocal: Boolean,
        callback: PlayerClickCallback?
    ) {
        // While shown, the callback passed here is ignored and the one from the first show stays
        // wired.
        if (mShowing) {
            // Only switch when a different video is requested
            if (!mVideoPath.equals(videoPath)) {
                mVideoPath = videoPath
                mVideoName = videoName
                getPlayer(activity).playAnotherVideo(videoPath, videoName, isLocal)
            }
        } else {
            mVideoPath = videoPath
            mVideoName = videoName
            getPlayer(activity).showPlayer(videoPath, videoName, isLocal, object : IjkPlayer.OnCtlClick {
                override fun onShareClick(videoUrl: String, videoName: String, screenShot: Bitmap?) {
                    // Screenshots reach the callback as strings; a null screenshot gives a null
                    // thumbnail.
                    callback?.onShareClick(videoUrl, videoName, screenShot?.convertToString())
                }

                override fun onDownloadClick(
                    videoUrl: String,
                    videoName: String,
                    screenShot: Bitmap?
                ) {
                    callback?.onDownloadClick(videoUrl, videoName, screenShot?.convertToString())
                }

                override fun onFinishClick() {
                    // The callback's onDismiss fires after dismiss returns, whether dismiss reset
                    // the player or only closed the tool drawer.
                    dismiss()
                    callback?.onDismiss()
                }

                override fun onScreenToggleClick(isToSmall: Boolean) {
                    if (isToSmall) {
                        getPlayer(activity).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    } else {
                        getPlayer(activity).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    }
                }
            })
            // From here on, playVideo calls take the switch branch until dismiss clears the flag.
            mShowing = true
        }
    }

    fun dismiss() {
        // Closing is skipped when the player only closed its open tool drawer, and also when nothing
        // is showing; a null player has no drawer to close.
        if(mPlayer?.closeToolDrawer() != true) {
            if (mShowing) {
                mPlayer?.dismissPlayer()
                // Dropping the reference makes the next getPlayer build a new player with whatever
                // activity is passed then.
                mPlayer = null
                mVideoPath = null
                mShowing = false
            }
        }
    }

    /**
     * Reports not playing when no player exists, without consulting the shown flag.
     */
    fun isPlaying() = if (mPlayer == null) false else mPlayer!!.isPlaying()

    fun pause() {
        // Does nothing before the first show or after dismiss.
        if (mShowing) mPlayer?.pausePlayer()
    }

    fun resume() {
        if (mShowing) mPlayer?.resumePlayer()
    }

    /**
     * Thumbnails are the player's screenshot run through convertToString, or null when it gave
     * none.
     */
    interface PlayerClickCallback {
        fun onShareClick(videoPath: String, videoName: String, thumbnail: String?)
        fun onDownloadClick(videoPath: String, videoName: String, thumbnail: String?)
        fun onDismiss()
    }
}
