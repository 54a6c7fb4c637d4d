/*
 * Extension functions that start property animations on views, progress bars and nested scroll
 * views. Each builds an ObjectAnimator or ValueAnimator, sets its duration and often a
 * DecelerateInterpolator, attaches the optional listener and starts it at once. None of them
 * returns the animator. The alpha and rotation functions store it in the view's tag instead. The
 * size-changing functions measure the view first and then rewrite its layoutParams on every frame.
 */
package com.zendarel.wzdq.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

/**
 * Both axes share one AnimatorSet, so X and Y scale in step. For example, 1f to 0f shrinks the
 * view to nothing around its pivot.
 */
fun View.zoomViewWithAnim(fromScale: Float, toScale: Float, duration: Long, listener: Animator.AnimatorListener? = null) {
    val scaleAnim = ObjectAnimator.ofFloat(this, "scaleX", fromScale, toScale)
    val scaleAnimY = ObjectAnimator.ofFloat(this, "scaleY", fromScale, toScale)
    val animatorSet = AnimatorSet()
    animatorSet.duration = duration
    animatorSet.interpolator = DecelerateInterpolator()
    animatorSet.playTogether(scaleAnim, scaleAnimY)
    listener?.let { animatorSet.addListener(it) }
    animatorSet.start()
}

fun View.changeViewAlphaWithAnim(fromAlpha: Float, toAlpha: Float, duration: Long, animListener: Animator.AnimatorListener? = null) {
    val animator = ObjectAnimator.ofFloat(this, "alpha", fromAlpha, toAlpha)
    animator.duration = duration
    animator.interpolator = DecelerateInterpolator()
    animListener?.let { animator.addListener(it) }
    // Replaces whatever the tag held before, so the running animator can be read back from the
    // view's tag.
    tag = animator
    animator.start()
}

/**
 * 沿Y轴向下平移视图自身高度，视图为GONE时不做处理
 * @param duration Long
 * @param listener AnimatorListener?
 */
fun View.hideViewOnYWithAnim(duration: Long = 200L, listener: Animator.AnimatorListener? = null) {
    // A GONE view is left as is, while an INVISIBLE one is made visible so the slide can be seen.
    if (visibility != View.GONE) {
        visibility = View.VISIBLE
        // A view 120px tall ends at translationY 120. It stays VISIBLE afterwards and is only
        // shifted.
        val animY = ObjectAnimator.ofFloat(this, "translationY", 0f, 0f + height)
        animY.duration = duration
        animY.interpolator = DecelerateInterpolator()
        listener?.let { animY.addListener(it) }
        animY.start()
    }
}


fun View.showViewOnYWithAnim(duration: Long = 200L, listener: Animator.AnimatorListener? = null) {
    visibility = View.VISIBLE
    // The start adds y, the view's current position, to its height. With y 500 and height 120, it
    // slides from 620 back to 0.
    val animY = ObjectAnimator.ofFloat(this, "translationY", 0f + y + height, 0f)
    animY.duration = duration
    animY.interpolator = DecelerateInterpolator()
    listener?.let { animY.addListener(it) }
    animY.start()
}

fun View.hideViewOnYTopWithAnim(duration: Long = 200L, listener: Animator.AnimatorListener? = null) {
    if (visibility != View.GONE) {
        visibility = View.VISIBLE
        // Mirrors the downward hide: a 120px view ends at translationY -120, above its place.
        val animY = ObjectAnimator.ofFloat(this, "translationY", 0f, -(0f + height))
        animY.duration = duration
        animY.interpolator = DecelerateInterpolator()
        listener?.let { animY.addListener(it) }
        animY.start()
    }
}

fun View.showViewOnYTopWithAnim(duration: Long = 200L, listener: Animator.AnimatorListener? = null) {
    visibility = View.VISIBLE
    val animY = ObjectAnimator.ofFloat(this, "translationY", -(0f + height), 0f)
    animY.duration = duration
    animY.interpolator = DecelerateInterpolator()
    listener?.let { animY.addListener(it) }
    animY.start()
}

/**
 * 以动画改变视图高度来展开或收起
 * @receiver View
 * @param isExpand Boolean true打开，false关闭
 * @param listener AnimatorListener?
 */
fun View.toggleAnim(isExpand: Boolean, listener: Animator.AnimatorListener? = null) {
    // measure(0, 0) measures unconstrained, so measuredHeight is the content's natural height, not
    // the current one. Collapsing starts from that height.
    measure(0, 0)
    val result = if (isExpand) {
        ValueAnimator.ofFloat(0f, 0f + measuredHeight)
    } else {
        ValueAnimator.ofFloat(0f + measuredHeight, 0f)
    }
    result.duration = 150
    result.addUpdateListener {
        val value = it.animatedValue as Float
        // Reassigning layoutParams requests a layout on every frame, and the view needs
        // layoutParams already set. Fractions are truncated by toInt().
        this.layoutParams = this.layoutParams.apply { height = value.toInt() }
    }
    listener?.let { result.addListener(it) }
    result.start()
}

/**
 * 将视图宽度从0展开到指定宽度，未指定时使用测量宽度
 * @receiver View
 */
fun View.toggleAnimOnX(viewWidth:Int = -1) {
    measure(0, 0)
    // Any viewWidth of 0 or less, including the default -1, falls back to the measured width.
    // Passing 300 animates the width from 0 to 300.
    val result = ValueAnimator.ofFloat(0f, if (viewWidth > 0) viewWidth.toFloat() else 0f + measuredWidth)
    result.duration = 200
    result.addUpdateListener {
        val value = it.animatedValue as Float
        this.layoutParams = this.layoutParams.apply { width = value.toInt() }
    }
    result.start()
}

/**
 * 将视图移到某处
 * @receiver View
 */
fun View.moveViewOnYWithAnim(toY: Float, duration: Long = 200L, listener: Animator.AnimatorListener? = null) {
    visibility = View.VISIBLE
    // With one value, the animation runs from the current translationY to toY.
    val animY = ObjectAnimator.ofFloat(this, "translationY", toY)
    animY.duration = duration
    listener?.let { animY.addListener(it) }
    animY.start()
}

/**
 * 测量宽度，从测量宽度到0产生动画值，由listener负责应用
 * @receiver View
 * @param listener AnimatorUpdateListener
 */
fun View.hideViewByChangeWidth(listener: ValueAnimator.AnimatorUpdateListener) {
    measure(0, 0)
    // This animator changes nothing itself; the listener must read animatedValue as a Float and
    // apply it.
    val animator = ValueAnimator.ofFloat(0f + measuredWidth, 0f)
    animator.duration = 100
    animator.addUpdateListener(listener)
    animator.start()
}

/**
 * 动画setProgress，但是只能一直往后加
 * @receiver ProgressBar
 * @param newProgress Int
 * @param duration Long
 */
fun ProgressBar.progressAnim(newProgress: Int, duration: Long = 300L) {
    // A newProgress below the current progress is ignored: 40 to 70 animates, but 70 to 40 does
    // nothing.
    if (progress <= newProgress) {
        val animator = ObjectAnimator.ofInt(this, "progress", progress, newProgress)
        animator.duration = duration
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }
}

fun View.rotate(duration: Long = 300L) {
    val animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)
    // Repeats without end at constant speed; only cancelling the animator kept in the tag stops
    // it.
    animator.repeatCount = ValueAnimator.INFINITE
    animator.interpolator = LinearInterpolator()
    animator.repeatMode = ValueAnimator.RESTART
    animator.duration = duration
    tag = animator
    animator.start()
}

/**
 * 滚动到指定位置的动画，但不改变视图
 * @receiver NestedScrollView
 * @param duration Long 滚动耗时
 * @param listener AnimatorListener?
 */
fun NestedScrollView.scrollAnim(toY: Float, duration: Long = 500L, listener: Animator.AnimatorListener? = null) {
    measure(0, 0)
    // Starts from the current scrollY and sets scrollY on each frame, truncating the Float.
    val animator = ValueAnimator.ofFloat(scrollY.toFloat(), toY)
    animator.duration = duration
    animator.addUpdateListener {
        val value = it.animatedValue as Float
        scrollY = value.toInt()
    }
    listener?.let {
        animator.addListener(it)
    }
    animator.start()
}

/**
 * 滚动到指定位置，但不改变视图
 * @receiver NestedScrollView
 * @param duration Long 滚动耗时
 */
fun NestedScrollView.slowScroll(toY: Int, duration: Long) {
    val animator = ValueAnimator.ofInt(scrollY, toY)
    animator.duration = duration
    animator.addUpdateListener {
        val value = it.animatedValue as Int
        // Keeps the horizontal scroll at 0 while moving vertically.
        scrollTo(0, value)
    }
    animator.start()
}
