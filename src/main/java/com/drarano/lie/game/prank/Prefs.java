package com.drarano.lie.game.prank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

/** The app's default SharedPreferences and the rating rules around them. */
public final class Prefs {
    /**
     * Key of the rated flag; the tests write this literal key directly.
     */
    private static final String RATED = "donotshowag";

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isRated(Context context) {
        // False until the key has been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(RATED, false);
    }

    /** True when a store app can open the app's page. */
    public static boolean shouldShowRating(Context context) {
        // resolveActivity gives null when no installed app handles the market: URI.
        return storePage(context).resolveActivity(context.getPackageManager()) != null;
    }

    public static void rateApp(Activity activity) {
        activity.startActivity(storePage(activity));
    }

    /** True while the context is the activity in front. */
    public static boolean isAdAllowed(Context context) {
        // Identity check, so the application context or a paused activity gives false.
        return context == AdLifecycle.front;
    }

    private static Intent storePage(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }
}
