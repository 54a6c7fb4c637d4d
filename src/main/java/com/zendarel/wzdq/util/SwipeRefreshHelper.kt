/*
 * Extension functions for Android views: they add or remove a tagged placeholder beside a list,
 * swap private scrollers to slow down paging and scrolling, resize TabLayout tabs, test on-screen
 * clipping and run JavaScript in a WebView. The three placeholder helpers share the tag
 * "emptyView", so each finds and removes placeholders made by the others, and adding is skipped
 * while one already exists. The reflection helpers depend on private field names in the support
 * library, and getDeclaredField throws NoSuchFieldException when a name is absent.
 */
package com.zendarel.wzdq.util

import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.ScrollerCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.widget.SlowlyScroller
import com.zendarel.wzdq.widget.SpeedChangeableScroller

/**
 * RecyclerView空布局
 */
fun RecyclerView.setListEmptyView(drawableResId: Int, text: String, topMargin: Int = 0) {
    adapter.let {
        // With zero items a placeholder is added to the RecyclerView's parent at most once; with
        // any items an existing one is removed. If the parent is not a ViewGroup, nothing happens.
        if (it.itemCount == 0) {
            (this.parent as? ViewGroup)?.let { parent ->
                if (parent.findViewWithTag<View>("emptyView") == null) {
                    val linearLayout = LinearLayout(this.context).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER
                    }
                    val imageView = ImageView(this.context).apply {
                        setImageResource(drawableResId)
                    }
                    val textView = TextView(this.context).apply {
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        this.text = text
                        setTextColor(Color.parseColor("#b3b3b3"))
                        setPadding(0, this.context.dp2px(25f), 0, 0)
                    }
                    // Because the column is centered, this spacer of topMargin pixels below the
                    // text lifts the image and text by about half its height, so topMargin 100
                    // raises them by roughly 50 px.
                    val space: FrameLayout = FrameLayout(context).apply {
                        minimumHeight = topMargin
                    }
                    linearLayout.addView(imageView)
                    linearLayout.addView(textView)
                    linearLayout.addView(space)
                    linearLayout.tag = "emptyView"
                    linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // The placeholder is appended after the parent's existing children.
                    parent.addView(linearLayout)
                }

            }
        } else {
            (this.parent as? ViewGroup)?.let { parent ->
                parent.findViewWithTag<View>("emptyView")?.let { emptyView ->
                    parent.removeView(emptyView)
                }
            }
        }
    }
}

/**
 * Builds a column of 15 placeholder images with 15dp margins on every side. It is inserted at
 * index 0, before existing children, so in a stacking parent such as a FrameLayout the later
 * siblings draw over it.
 */
fun SwipeRefreshLayout.dealEmptyView() {
    (this.parent as? ViewGroup)?.let { parent ->
        if (parent.findViewWithTag<View>("emptyView") == null) {
            val linearLayout = LinearLayout(this.context).apply {
                orientation = LinearLayout.VERTICAL
            }
            for (i in 1..15) {
                val imageView = ImageView(this.context).apply {
                    setImageResource(R.drawable.icon_list_placeholder)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        val margin = context.dp2px(15f)
                        setMargins(margin, margin, margin, margin)
                    }
                }

                linearLayout.addView(imageView)
            }

            linearLayout.tag = "emptyView"
            linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            parent.addView(linearLayout, 0)
        }

    }
}

/**
 * This also removes a placeholder made by setListEmptyView, since both use the same tag; only the
 * first match returned by findViewWithTag is removed.
 */
fun SwipeRefreshLayout.removeEmptyView() {
    (this.parent as? ViewGroup)?.let { parent ->
        parent.findViewWithTag<View>("emptyView")?.let { emptyView ->
            parent.removeView(emptyView)
        }
    }
}

/**
 * ViewPager滚动速度
 */
fun ViewPager.scrollSlowly(duration: Int = 1500) {
    // Replaces ViewPager's private mScroller with a SlowlyScroller that has been given the
    // duration, so page changes animate through that scroller.
    val slowlyScroller = SlowlyScroller(this.context)
    slowlyScroller.setDuration(duration)
    val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
    mScroller.isAccessible = true
    mScroller.set(this, slowlyScroller)
    mScroller.isAccessible = false
}

/**
 * 可调节滚动速度的ScrollView
 */
fun NestedScrollView.scrollSlowly(duration: Int = 1000) {
    // The replacement happens in two steps: a new ScrollerCompat has its inner mScroller swapped
    // for a SpeedChangeableScroller, and that wrapper then replaces NestedScrollView's own
    // mScroller.
    val scrollerCompat = ScrollerCompat.create(this.context)
    val scroller = SpeedChangeableScroller(context)
    scroller.setDuration(duration)
    val mScroller = ScrollerCompat::class.java.getDeclaredField("mScroller")
    mScroller.isAccessible = true
    mScroller.set(scrollerCompat, scroller)
    mScroller.isAccessible = false
    val mScrollView = NestedScrollView::class.java.getDeclaredField("mScroller")
    mScrollView.isAccessible = true
    mScrollView.set(this, scrollerCompat)
    mScrollView.isAccessible = false
}

/**
 * View是否被遮盖
 */
fun View.isCoverd(): Boolean {
    // getGlobalVisibleRect returns false when no part is visible and otherwise fills rec with the
    // part left after clipping by ancestors and the window. A 200x100 measured view showing only
    // 150 px of width therefore returns true.
    val rec = Rect()
    val globalVisibleRect = getGlobalVisibleRect(rec)
    return !globalVisibleRect
            || rec.width() < measuredWidth || rec.height() < measuredHeight
            || !globalVisibleRect // view is outside visible boundaries of parents
}

/**
 * TabLayout设置指示器长度与字体宽度相同,并设置间隔
 */
fun TabLayout.tabMargin() {
    // For each tab, the width is set to its text width, padding is cleared and 20dp margins are
    // added on both sides, so the tab strip is only as wide as the text.
    val declaredField = TabLayout::class.java.getDeclaredField("mTabStrip")
    declaredField.isAccessible = true
    val linearLayout = declaredField.get(this) as LinearLayout
    val margin = context.dp2px(20f)
    for (i in 0 until linearLayout.childCount) {
        val child = linearLayout.getChildAt(i)
        val innerField = child.javaClass.getDeclaredField("mTextView")
        innerField.isAccessible = true
        val textView = innerField.get(child) as TextView
        child.setPadding(0, 0, 0, 0)
        var width = textView.width
        // Before layout, the width is 0, so measure(0, 0) passes UNSPECIFIED specs and gives the
        // text's natural width.
        if (width == 0) {
            textView.measure(0, 0)
            width = textView.measuredWidth
        }
        val params = child.layoutParams as LinearLayout.LayoutParams
        params.width = width
        params.leftMargin = margin
        params.rightMargin = margin
        child.layoutParams = params
        child.invalidate()
        innerField.isAccessible = false
    }
    declaredField.isAccessible = false
}

fun TabLayout.clickable(clickable: Boolean) {
    // This reads a private field named differently from the one tabMargin reads.
    val declaredField = TabLayout::class.java.getDeclaredField("slidingTabIndicator")
    declaredField.isAccessible = true

    val linearLayout = declaredField.get(this) as LinearLayout
    (0 until linearLayout.childCount)
            .map { linearLayout.getChildAt(it) }
            .forEach {
                it.isClickable = clickable
            }
    declaredField.isAccessible = false
    // Half opacity marks the tabs as disabled when clicks are turned off.
    this.alpha = if (clickable) 1f else 0.5f
}


fun WebView.loadJs(jsString: String?) {
    // Null or empty scripts are ignored. On KitKat and newer the script runs through
    // evaluateJavascript and its result is discarded; older versions load it as a javascript: URL.
    if (jsString != null && jsString.isNotEmpty()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(jsString) { }
        } else {
            loadUrl("javascript:$jsString")
        }
    }
}
