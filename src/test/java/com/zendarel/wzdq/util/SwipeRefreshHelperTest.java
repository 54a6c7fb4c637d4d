package com.zendarel.wzdq.util;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.zendarel.wzdq.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The reflection hooks reach the support 28 fields of TabLayout and NestedScrollView. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshHelperTest {
    @Test
    public void tabsAndScrollersAreReachedThroughSupport28Fields() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        TabLayout tabs = new TabLayout(context);
        tabs.addTab(tabs.newTab().setText("One"));
        SwipeRefreshHelperKt.clickable(tabs, false);
        SwipeRefreshHelperKt.tabMargin(tabs);
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertFalse(tab.isClickable());
        assertEquals(NetworkUtilsKt.dp2px(context, 20f), ((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin);
        SwipeRefreshHelperKt.scrollSlowly(new NestedScrollView(context), 1000);
    }
}
