/*
 * Calls SectionPresenter.getSection twice and records each reply the view gets as a count plus the
 * first item's getN value, or as a failure status.
 */
package com.zendarel.wzdq.presenter;

import com.zendarel.wzdq.app.TestWzdqApp;
import com.zendarel.wzdq.db.bean.SectionBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Sections show their last copy at once, then the service's answer, which becomes the copy. */
@RunWith(RobolectricTestRunner.class)
public class SectionPresenterTest {
    @Test
    public void theLastCopyShowsFirst() {
        List<String> replies = new ArrayList<>();
        SectionPresenter presenter = new SectionPresenter(new SectionContract.View() {
            @Override public void getSectionSuccess(List<? extends SectionBean> list) { replies.add(list.size() + " from " + list.get(0).getN()); }
            @Override public void getSectionFail(String status, String msg) { replies.add("fail " + status); }
            @Override public void getSectionStart() { }
        });
        presenter.getSection();
        // The first call is answered once. The test waits for that single reply before asking
        // again.
        TestWzdqApp.waitFor(() -> replies.size() == 1);

        // The copy comes before any reply
        presenter.getSection();
        // This is checked with no wait, so the stored copy must reach the view within the
        // getSection call itself.
        assertEquals(2, replies.size());
        TestWzdqApp.waitFor(() -> replies.size() == 3);
        // All three replies have the same five sections, so the saved copy matches what the
        // service sent.
        assertEquals(Arrays.asList("5 from Novels", "5 from Novels", "5 from Novels"), replies);
    }
}
