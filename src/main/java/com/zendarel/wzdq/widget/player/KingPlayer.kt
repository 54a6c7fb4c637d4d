/*
 * Shows a video player as a window over the activity and keeps that window in step with the
 * player. showPlayer builds the layout params and adds the PlayerBox to the WindowManager. The
 * box's callbacks then move and resize the window, either directly or through animators, and
 * setOrientation switches between fullscreen landscape and normal portrait. mWindowParams stays
 * null until showPlayer runs, so the callbacks and setOrientation need it called first.
 */
package com.zendarel.wzdq.widget.player

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager

import com.zendarel.wzdq.R
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.netAvailable
import com.zendarel.wzdq.util.toast
import com.zendarel.wzdq.util.wifiAvailable

import net.telsario.videosdk.player.IjkPlayer

class KingPlayer(private val mActivity: Activity) {
    private val mWindowManager: WindowManager = mActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val mPlayerBox: PlayerBox = PlayerBox(mActivity)
    /**
     * Shared by showPlayer, the window callbacks and setOrientation; each change takes effect only
     * when passed back to updateViewLayout.
     */
    private var mWindowParams: WindowManager.LayoutParams? = null

    init {
        mPlayerBox.setPlayerWindowCallback(object : PlayerBox.PlayerWindowCallback {
            override fun onMove(x: Int, y: Int) {
                // x and y are offsets from the top-left corner because the window uses TOP or LEFT
                // gravity.
                mWindowParams!!.x = x
                mWindowParams!!.y = y
                mWindowManager.updateViewLayout(mPlayerBox, mWindowParams)
            }

            override fun onSizeChanged(width: Int, height: Int) {
                mWindowParams!!.width = width
                mWindowParams!!.height = height
                mWindowManager.updateViewLayout(mPlayerBox, mWindowParams)
                // The view's own layoutParams are the WindowManager.LayoutParams it was added
                // with, so they are cast back and given the same size.
                val params = mPlayerBox.layoutParams as WindowManager.LayoutParams
                params.width = width
                params.height = height
                mPlayerBox.layoutParams = params
            }

            override fun onMoveWithAnim(toX: Int, toY: Int, width: Int, height: Int) {
                val wrapper = PlayerWindowWrapper(mWindowManager, mWindowParams!!, mPlayerBox)
                // A negative target leaves that axis where it is; otherwise ObjectAnimator drives
                // the wrapper's x or y setter to the target over 100 ms.
                if (toX >= 0) {
                    ObjectAnimator.ofInt(wrapper, "x", toX).setDuration(100).start()
                }
                if (toY >= 0) {
                    ObjectAnimator.ofInt(wrapper, "y", toY).setDuration(100).start()
                }
                val params = mPlayerBox.layoutParams as WindowManager.LayoutParams
                params.width = width
                params.height = height
                mPlayerBox.layoutParams = params
            }

            override fun onSizeChangedWithAnim(width: Int, height: Int) {
                val wrapper = PlayerBoxWrapper(mPlayerBox)
                // With a duration of 0, each animator sets the wrapper's width or height straight
                // to the target value.
                ObjectAnimator.ofInt(wrapper, "width", width).setDuration(0).start()
                ObjectAnimator.ofInt(wrapper, "height", height).setDuration(0).start()
            }
        })
    }

    fun showPlayer(videoPath: String, videoName: String, isLocal: Boolean, onCtlClick: IjkPlayer.OnCtlClick) {
        val height = mActivity.dp2px(225F)
        // The window fills the parent width; a 225 dp height is converted to pixels for the current
        // screen density.
        mWindowParams = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height, WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT)
                .apply {
                    // Not focusable, so key events keep going to the activity behind the window.
                    flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    format = PixelFormat.RGBA_8888
                    gravity = Gravity.TOP or Gravity.LEFT
                }
        mWindowManager.addView(mPlayerBox, mWindowParams)
        mPlayerBox.player.apply {
            setOnCtlClick(onCtlClick)
            setTitle(videoName)
            isLocal(isLocal)
            play(videoPath)
            setKeepScreenOn(true)
        }
        // Warns only for online videos when the network is up without Wi-Fi; local files never
        // trigger the toast.
        if(mActivity.netAvailable() && !mActivity.wifiAvailable() && !isLocal){
            mActivity.toast(R.string.wifiDisableVideoPlayPrompt)
        }
    }

    /**
     * Reuses the window already added by showPlayer and restarts playback with rePlay rather than
     * adding a new view.
     */
    fun playAnotherVideo(videoPath: String, videoName: String, isLocal: Boolean) {
        mPlayerBox.player.apply {
            setTitle(videoName)
            isLocal(isLocal)
            rePlay(videoPath)
            setKeepScreenOn(true)
        }
    }

    fun setOrientation(orientation: Int) {
        when (orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                mWindowParams!!.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // Landscape adds the fullscreen flag and pins the window to the top-left corner,
                // dropping any offset set by onMove.
                mWindowParams!!.flags = mWindowParams!!.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                mWindowParams!!.x = 0
                mWindowParams!!.y = 0
                mPlayerBox.setWindowState(IjkPlayer.WINDOW_FULLSCREEN)
            }
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                mWindowParams!!.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                // Portrait takes landscape's fullscreen off again.
                mWindowParams!!.flags = mWindowParams!!.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                mPlayerBox.setWindowState(IjkPlayer.WINDOW_NORMAL)
            }
        }
        mWindowManager.updateViewLayout(mPlayerBox, mWindowParams)
    }

    fun pausePlayer() {
        // Both the playback pause and the player's onPause lifecycle call are made; resumePlayer
        // makes only the matching onResume.
        mPlayerBox.player.pause()
        mPlayerBox.player.onPause()
    }

    fun resumePlayer() {
        mPlayerBox.player.onResume()
    }

    /**
     * 视频是否播放中
     */
    fun isPlaying():Boolean{
        return mPlayerBox.player.isPlaying()
    }

    /**
     * Closes the player's tool drawer if it is open; true if it did
     */
    fun closeToolDrawer():Boolean{
        return mPlayerBox.player.closeToolDrawer()
    }

    fun dismissPlayer() {
        // Puts the activity back to portrait before the window goes away, and turns off
        // keep-screen-on before the player is destroyed.
        if (mActivity.resources.configuration.orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        mPlayerBox.player?.setKeepScreenOn(false)
        if(mPlayerBox.player != null){destroyPlayer()}
        mWindowManager.removeView(mPlayerBox)
    }

    private fun destroyPlayer() {
        mPlayerBox.player.onDestroy()
    }


}
