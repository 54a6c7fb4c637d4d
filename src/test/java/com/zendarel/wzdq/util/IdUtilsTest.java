package com.zendarel.wzdq.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IdUtilsTest {
    @Test
    public void tokensAreTheMd5HexAndLocalIdsItsMiddle16() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IdUtils.INSTANCE.hash("abc", false));
        assertEquals("3cd24fb0d6963f7d", IdUtils.INSTANCE.hash("abc", true));
    }
}
