/*
 * Checks the AuthController singleton's token lifecycle step by step: no token at first, a token
 * with a future expiry is kept, a past expiry drops it, and one with no expiry holds until
 * clearTokens.
 */
package com.fentazo.auctions.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthControllerTest {

    @Test
    public void theTokenHoldsUntilItExpiresOrTheUserSignsOut() {
        AuthController auth = AuthController.getInstance();
        assertFalse(auth.isRegistered());

        auth.setAuthToken("live", "3600");
        assertEquals("live", auth.getAuthToken());
        assertTrue(auth.isRegularUser());

        // An expiry of "-1" counts as already past, so the token is dropped and the user is no
        // longer registered.
        auth.setAuthToken("stale", "-1");
        assertNull(auth.getAuthToken());
        assertFalse(auth.isRegistered());

        auth.setAuthToken("open-ended", null);
        assertEquals("open-ended", auth.getAuthToken());
        auth.clearTokens();
        assertFalse(auth.isRegistered());
    }
}
