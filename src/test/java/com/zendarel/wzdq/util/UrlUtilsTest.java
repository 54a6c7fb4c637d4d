/*
 * Checks UrlUtils' url helpers: taking the host from a url, adding a default scheme, and matching
 * urls against the forbidden list held by AdBlockManager.
 */
package com.zendarel.wzdq.util;

import com.zendarel.wzdq.data.WebForbiddenData;
import com.zendarel.wzdq.manager.AdBlockManager;
import java.util.Collections;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UrlUtilsTest {
    @Test
    public void theDomainComesFromTheUrlsHost() {
        // The scheme, port, path and query are dropped, while the full subdomain stays.
        assertEquals("m.site.example", UrlUtilsKt.getUrlDomainName("https://m.site.example:8080/a/b?c=1"));
    }

    @Test
    public void aSchemeIsAddedOnlyWhereMissing() {
        // http is added when no scheme is given, and an existing https is kept unchanged.
        assertEquals("http://site.example/a", UrlUtilsKt.autoAddScheme("site.example/a"));
        assertEquals("https://site.example/a", UrlUtilsKt.autoAddScheme("https://site.example/a"));
    }

    @Test
    public void forbiddenUrlsMatchTheListWithOrWithoutScheme() {
        // Replaces the list with one http entry, so the matches below do not depend on the shipped
        // list.
        AdBlockManager.INSTANCE.setMWebForbiddenList(Collections.singletonList(new WebForbiddenData(1, "http://bad.example/page", 0)));
        // The scheme does not matter: both the https form and the scheme-less form of the listed
        // url match.
        assertTrue(UrlUtilsKt.isForbiddenUrl("https://bad.example/page"));
        assertTrue(UrlUtilsKt.isForbiddenUrl("bad.example/page"));
        // A host that merely ends with the listed host does not match, so matching is not a plain
        // suffix test.
        assertFalse(UrlUtilsKt.isForbiddenUrl("xbad.example/page"));
        assertFalse(UrlUtilsKt.isForbiddenUrl("https://good.example/page"));
    }
}
