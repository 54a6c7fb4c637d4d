/*
 * Checks that NestedWebView reports a touch scroll to a nested-scrolling parent. A FrameLayout
 * parent accepts every nested scroll and records the consumed and unconsumed vertical distances it
 * is told.
 */
package com.zendarel.wzdq.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NestedWebViewTest {
    @Test
    public void aMoveTellsTheNestedParentHowFarThePageScrolledAndWhatIsLeft() {
        List<Integer> told = new ArrayList<>();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
            // Accepting on every axis lets the web view begin nested scrolling when the finger
            // goes down.
            @Override public boolean onStartNestedScroll(View child, View target, int axes) { return true; }
            @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
                told.addAll(Arrays.asList(dyConsumed, dyUnconsumed));
            }
        };
        NestedWebView web = new NestedWebView(parent.getContext());
        parent.addView(web, new FrameLayout.LayoutParams(100, 100));
        web.setNestedScrollingEnabled(true);
        // Starting 50 pixels down leaves room for the page to scroll back up.
        web.scrollTo(0, 50);
        // The touch lands at y 50, so the next event at y 70 is a 20-pixel downward move.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        // The finger moves down 20: the page scrolls back 20 of its 50 and nothing is left over
        web.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 70, 0));
        // The consumed distance is negative because moving the finger down scrolls the page toward
        // its top.
        assertEquals(Arrays.asList(-20, 0), told);
    }
}
