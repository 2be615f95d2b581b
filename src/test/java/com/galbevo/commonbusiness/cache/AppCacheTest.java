/*
 * Tests that AppCache's merchant info fills only with a session: signing in leaves it holding the
 * seeded merchant, while a refresh without signing in is refused and leaves the value null.
 */
package com.galbevo.commonbusiness.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galbevo.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCacheTest {

    @Test
    public void refreshLoadsTheSignedInMerchantsInfo() {
        TestServer.start();
        TestServer.signIn("13800000000");
        assertEquals("M10001", AppCache.getInstance().getMerchantInfo().getValue().getMerchantId());
    }

    @Test
    public void withoutASessionTheServerRefusesAndTheCacheStaysEmpty() {
        TestServer.start();
        AppCache.getInstance().refreshMerchantInfo();
        // The refresh answers asynchronously; without settling, the null assert would pass before
        // any reply arrived.
        TestServer.settle();
        assertNull(AppCache.getInstance().getMerchantInfo().getValue());
    }
}
