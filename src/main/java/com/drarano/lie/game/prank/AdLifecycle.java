package com.drarano.lie.game.prank;

import android.app.Activity;

/** Remembers which activity of the app is in front, for the ads. */
public final class AdLifecycle {
    /**
     * Starts null and pause always resets it to null; Prefs.isAdAllowed compares it by identity.
     */
    static Activity front;

    public static void resume(Activity activity) {
        front = activity;
    }

    public static void pause(Activity activity) {
        front = null;
    }
}
