/*
 * Checks two stores kept by the SpManager singleton under Robolectric. The first is the
 * forbidden-site list, which starts from one shipped entry and takes additions and removals
 * matched by id. The second is the per-site saved logins, which are kept newest first with one
 * entry per user name and can be cleared.
 */
package com.zendarel.wzdq.manager;

import com.zendarel.wzdq.data.WebAccountData;
import com.zendarel.wzdq.data.WebForbiddenData;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpManagerTest {
    private final SpManager sp = SpManager.INSTANCE;

    @Test
    public void forbiddenListStartsFromTheAssetAndMergesUpdatesById() {
        // The first read, before any update, gives the list loaded from the app's asset, and the
        // test expects exactly one entry there.
        List<WebForbiddenData> shipped = sp.getWebForbiddenList();
        assertEquals(1, shipped.size());
        sp.updateWebForbidden(Arrays.asList(new WebForbiddenData(1, "http://one.example/", 5), new WebForbiddenData(2, "http://two.example/", 6)),
                Collections.<WebForbiddenData>emptyList());
        // Removal matches by id only: the entry with id 2 goes even though its url and number
        // differ from the stored ones.
        sp.updateWebForbidden(Collections.<WebForbiddenData>emptyList(), Collections.singletonList(new WebForbiddenData(2, "", 0)));
        assertEquals(Collections.singletonList(new WebForbiddenData(1, "http://one.example/", 5)), sp.getWebForbiddenList());
    }

    @Test
    public void siteLoginsAreSavedNewestFirstAndCleared() {
        sp.saveWebAccountData("site.example", "ann", "1");
        sp.saveWebAccountData("site.example", "bob", "2");
        // Saving ann again replaces her earlier password and moves her to the front, ahead of bob.
        sp.saveWebAccountData("site.example", "ann", "3");
        assertEquals(Arrays.asList(new WebAccountData("ann", "3"), new WebAccountData("bob", "2")), sp.getWebAccountData("site.example"));
        sp.clearSavedWebAccountData();
        List<WebAccountData> left = sp.getWebAccountData("site.example");
        // After clearing, the site still answers with a single empty login rather than an empty
        // list, while a site that was never saved gives nothing.
        assertEquals(Collections.singletonList(new WebAccountData("", "")), left);
        assertTrue(sp.getWebAccountData("other.example").isEmpty());
    }
}
