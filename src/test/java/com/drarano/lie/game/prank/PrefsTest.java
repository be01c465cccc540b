/*
 * Checks Prefs against the application context. The rated flag is false until its key is written.
 * Rating is offered only once a store activity resolves the market page. Ads are not allowed, as
 * the application context is not the front activity.
 */
package com.drarano.lie.game.prank;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    @Test
    public void ratedFlagStoreAndNotInFront() {
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(Prefs.isRated(app));
        Prefs.putBoolean(app, "donotshowag", true);
        assertTrue(Prefs.isRated(app));

        assertFalse(Prefs.shouldShowRating(app));
        MainActivityTest.registerStore(app);
        assertTrue(Prefs.shouldShowRating(app));
        assertFalse(Prefs.isAdAllowed(app));
    }
}
