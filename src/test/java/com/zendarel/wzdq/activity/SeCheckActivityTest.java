/*
 * Checks that picking Sogou in SeCheckActivity colours its label with mainColor while Baidu's
 * stays another colour. It then checks that a SearchActivity opened afterwards shows the Sogou
 * icon and builds a Sogou URL with the stored key, although no result is passed between the two
 * activities.
 */
package com.zendarel.wzdq.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;
import com.zendarel.wzdq.R;
import com.zendarel.wzdq.manager.SpManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the search engine: the choice is marked, and the next search uses its URL and icon. */
@RunWith(RobolectricTestRunner.class)
public class SeCheckActivityTest {
    @Test
    public void choosingAnEngineChangesWhatSearchBuilds() {
        // The key is stored before either activity starts, so the URL built later has to end with
        // bid=k2.
        SpManager.INSTANCE.setSougouKey("k2");
        SeCheckActivity check = Robolectric.buildActivity(SeCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeCheckActivity.class)).setup().get();
        // The click goes on the box; the two label colours then tell the chosen engine from the
        // others.
        check.findViewById(R.id.se_sougouBox).performClick();
        int chosen = ContextCompat.getColor(check, R.color.mainColor);
        assertEquals(chosen, ((TextView) check.findViewById(R.id.se_sougouText)).getCurrentTextColor());
        assertNotEquals(chosen, ((TextView) check.findViewById(R.id.se_baiduText)).getCurrentTextColor());

        // The activity opens with no text extra, so the engine it uses can only come from what the
        // check activity left behind.
        SearchActivity search = SearchActivityTest.open(null);
        EditText input = search.findViewById(R.id.searchInput);
        // Index 0 of getCompoundDrawables is the left drawable, and the shadow reports the
        // resource it was created from.
        assertEquals(R.drawable.icon_se_sougou, shadowOf(input.getCompoundDrawables()[0]).getCreatedFromResId());
        // enter types "cats" and presses Enter, so the keyword lands in the keyword parameter
        // ahead of bid.
        assertEquals("https://wap.sogou.com/web/sl?keyword=cats&bid=k2", SearchActivityTest.enter(search, "cats"));
    }
}
