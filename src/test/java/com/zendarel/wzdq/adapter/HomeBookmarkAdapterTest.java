/*
 * Builds HomeBookmarkAdapter from beans in descending sortingNum and calls resetData. It then
 * checks the sort, the add tile placed after the bookmarks, padding to pages of 15, and that
 * onItemMove refuses a blank target.
 */
package com.zendarel.wzdq.adapter;

import com.zendarel.wzdq.db.bean.HomeBookmarkBean;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The home grid's list: bookmarks by sortingNum, the add tile last, blank cells up to whole pages of 15. */
@RunWith(RobolectricTestRunner.class)
public class HomeBookmarkAdapterTest {

    private static HomeBookmarkAdapter adapter(int count) {
        List<HomeBookmarkBean> list = new ArrayList<>();
        // Beans go in from site(count-1) down to site0, so only the sort can put site0 first.
        for (int i = count - 1; i >= 0; i--) {
            HomeBookmarkBean bean = new HomeBookmarkBean();
            bean.setUserWebID("site" + i);
            bean.setSortingNum(i);
            list.add(bean);
        }
        HomeBookmarkAdapter adapter = new HomeBookmarkAdapter(RuntimeEnvironment.getApplication(), list);
        // Items are read only after resetData, which does the sorting, adds the add tile and pads
        // the list.
        adapter.resetData();
        return adapter;
    }

    @Test
    public void sortedWithTheAddTileLastAndPaddedToWholePages() {
        HomeBookmarkAdapter page = adapter(14);
        // 14 bookmarks plus the add tile fill one page of 15 exactly, with no blank cell.
        assertEquals(15, page.getItemCount());
        assertEquals("site0", page.getDatas().get(0).getUserWebID());
        assertEquals("site13", page.getDatas().get(13).getUserWebID());
        assertEquals("add", page.getDatas().get(14).getUserWebID());

        HomeBookmarkAdapter more = adapter(15);
        // 15 bookmarks plus the add tile make 16, which rounds up to 30: cells 16 to 29 are blank
        // with a null userWebID.
        assertEquals(30, more.getItemCount());
        assertEquals("add", more.getDatas().get(15).getUserWebID());
        assertNull(more.getDatas().get(16).getUserWebID());
        // Nothing moves onto a blank cell
        assertFalse(more.onItemMove(3, 20));
        assertEquals("site3", more.getDatas().get(3).getUserWebID());
    }
}
