/*
 * Robolectric tests that drive MainActivity through its scan, result, rating and ad flows,
 * checking views, sounds, vibration, preferences and started intents. Setup collects every
 * MediaPlayer the activity makes into players, then brings the activity up with setup. Time moves
 * in two ways: idle advances the paused main looper's clock at once, while runFor and the loop in
 * the full-scan test sleep in real time and drain the looper. countInterstitial wraps the
 * activity's interstitial to count shows and loads.
 */
package com.drarano.lie.game.prank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled by the create listener set in start, with one shadow per player created during the
     * test; played searches it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Counted only through the wrapper from countInterstitial, so they stay 0 in tests that don't
     * install it.
     */
    private int shows, loads;

    @Before
    public void start() {
        // Every media source reports a 60000 ms duration with no preparation delay, so a sound the
        // activity starts is still playing when played checks it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Registers a store activity for the exact market URI that Prefs builds, so resolveActivity
     * finds it and Prefs.shouldShowRating returns true; it is static so PrefsTest can reuse it.
     */
    static void registerStore(Context context) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())), store);
    }

    /**
     * Returns the resource id the view's current drawable was loaded from, so assertions compare
     * ids rather than Drawable objects.
     */
    private static int drawableOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every task due by then,
     * without waiting in real time.
     */
    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends a touch with the given action at (0, 0) straight to the fingerprint view; per the
     * tests below, a down starts a scan and an early up stops it.
     */
    private void touch(int action) {
        activity.fingerprint.dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    /**
     * True when some collected player has the given raw resource as its source and is playing at
     * this moment.
     */
    private boolean played(int sound) {
        return players.stream().anyMatch(player -> player.getSourceResId() == sound && player.isReallyPlaying());
    }

    /** Runs the main looper in real time, as the analysis and the blinking do, for the given time. */
    private static void runFor(long millis) throws InterruptedException {
        // The deadline is wall time, so the loop sleeps 20 ms between drains and can overrun by up
        // to one sleep plus one drain.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
    }

    private String text() {
        return activity.resultText.getText().toString();
    }

    /**
     * On truth, the true light is green and the lie light grey; on a lie, the true light is grey
     * and the lie light red. The text and the finish sound are checked in both cases.
     */
    private void assertResult(boolean truth) {
        assertEquals(truth ? R.drawable.light_green : R.drawable.light_grey, drawableOf(activity.findViewById(R.id.truelight)));
        assertEquals(truth ? R.drawable.light_grey : R.drawable.light_red, drawableOf(activity.lieLight));
        assertEquals(activity.getString(truth ? R.string.resulttruth : R.string.result), text());
        assertTrue(played(R.raw.finish));
    }

    /** Puts a counting wrapper in place of the app's interstitial; the app's own listener stays on it. */
    private void countInterstitial() {
        // The app's ad is kept so each call can be forwarded; its listener then still sees every
        // load and close.
        final InterstitialAd app = activity.interstitialAd;
        activity.interstitialAd = new InterstitialAd(activity) {
            @Override
            public boolean ˊ() {
                return app.ˊ();
            }

            @Override
            public void ˊˊˊ() {
                // Counted before forwarding, so a call counts even when the wrapped ad is not
                // loaded and ˊˊˊ returns without calling the listener.
                shows++;
                app.ˊˊˊ();
            }

            @Override
            public void loadAd(AdRequest request) {
                // Each load counts; the wrapped ad sets its loaded flag and calls the listener at
                // once.
                loads++;
                app.loadAd(request);
            }
        };
    }

    /**
     * Each round calls result directly, skipping the scan, then advances 2000 ms, the wait after
     * which the full-scan test finds scanning enabled again.
     */
    private void results(int count) {
        for (int i = 0; i < count; i++) {
            activity.result();
            idle(2000);
        }
    }

    @Test
    public void startsOnScanScreen() {
        // Both lights grey, empty text and scanning enabled form the idle state that later tests
        // expect the screen to return to.
        assertEquals(R.drawable.light_grey, drawableOf(activity.findViewById(R.id.truelight)));
        assertEquals(R.drawable.light_grey, drawableOf(activity.findViewById(R.id.liedlight)));
        assertEquals("", text());
        assertTrue(activity.scanEnabled);
    }

    @Test
    public void fullScanBeatsAnalysesAndShowsAResult() throws Exception {
        // A press shows the first display frame at once and vibrates for 40 ms; after 200 ms of
        // looper time, the frame has changed.
        touch(MotionEvent.ACTION_DOWN);
        ImageView display = activity.findViewById(R.id.signaldisplay);
        assertEquals(R.drawable.display1, drawableOf(display));
        assertEquals(40, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        idle(200);
        assertNotEquals(R.drawable.display1, drawableOf(display));

        final Set<String> texts = new HashSet<>();
        // Records every text the result view passes through, since the stages replace one another
        // between drains and only the last would be visible afterwards.
        activity.resultText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        // Together with the 200 ms above, the press has been held for 5000 ms of looper time,
        // after which scanning is disabled.
        idle(4800);
        assertFalse(activity.scanEnabled);
        // the analysis floods the main looper with progress for 5 s of real time
        for (long end = System.currentTimeMillis() + 120000; activity.truth == null && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
        // A further second of real time runs after truth is set, before the stage texts and lights
        // are checked.
        runFor(1000);
        for (int stage : new int[] {R.string.analyzing, R.string.result1, R.string.result5})
            assertTrue(texts.contains(activity.getString(stage)));
        // The expected lights follow whichever truth the analysis picked, so the test holds for
        // either outcome.
        assertResult(activity.truth);
        idle(2000);
        assertTrue(activity.scanEnabled);
    }

    @Test
    public void earlyReleaseStopsTheScan() {
        // Releasing after 1000 ms, before the scan is over, shows the stop text, plays the stop
        // sound and clears the display; 1500 ms later, the screen is back to its idle state.
        touch(MotionEvent.ACTION_DOWN);
        idle(1000);
        touch(MotionEvent.ACTION_UP);
        assertEquals(activity.getString(R.string.stopscan), text());
        assertTrue(played(R.raw.stop));
        assertNull(((ImageView) activity.findViewById(R.id.signaldisplay)).getDrawable());
        assertFalse(activity.scanEnabled);
        idle(1500);
        assertTrue(activity.scanEnabled);
        assertEquals("", text());
    }

    @Test
    public void volumeKeysPresetTheResult() throws Exception {
        // The music volume is read first, to check at the end that the keys set the outcome
        // without changing the stream volume.
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        touch(MotionEvent.ACTION_DOWN);
        // A true return means the key was consumed; volume up during a press forces a truth, and
        // volume down forces a lie.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // result is called directly instead of waiting out the scan.
        activity.result();
        runFor(1000);
        assertResult(true);

        touch(MotionEvent.ACTION_DOWN);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        activity.result();
        runFor(1000);
        assertResult(false);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void thanksAfterSecondResultStoresRatedAndShowsInterstitial() {
        // With a store registered, the first result shows no dialog and the second shows the
        // rating dialog. The interstitial is not shown before the positive button is pressed; the
        // press stores the rated flag and shows the interstitial once.
        registerStore(activity);
        countInterstitial();
        results(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        results(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, shows);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the work posted by the click before the preference and the show count are read.
        shadowOf(getMainLooper()).idle();
        assertTrue(Prefs.isRated(activity));
        assertEquals(1, shows);
    }

    @Test
    public void starsStoresRatedAndOpensTheStorePage() {
        registerStore(activity);
        // Two results bring up the rating dialog; its negative button stores the rated flag and
        // starts a view intent for this app's market page.
        results(2);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Prefs.isRated(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The id is this app's package name, the same URI that registerStore registered.
        assertEquals("market://details?id=com.drarano.lie.game.prank", store.getDataString());
    }

    @Test
    public void onceRatedEachResultShowsTheInterstitialAndLoadsANewOne() {
        registerStore(activity);
        // This is the key Prefs.isRated reads, written directly so the test starts already rated.
        Prefs.putBoolean(activity, "donotshowag", true);
        countInterstitial();
        // Each result shows the interstitial and loads another, so shows and loads both reach 2;
        // the load made during setup came before the wrapper and is not counted.
        results(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, shows);
        assertEquals(2, loads);
    }

    @Test
    public void noDialogNorInterstitialOnceTheScreenIsLeft() {
        registerStore(activity);
        countInterstitial();
        results(1);
        // After pause, the test expects no rating dialog on the second result and, once rated, no
        // interstitial on the third.
        controller.pause();
        results(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Prefs.putBoolean(activity, "donotshowag", true);
        results(1);
        assertEquals(0, shows);
    }

    @Test
    public void bannerShowsAndLifecycleReachesAds() {
        // Pause clears and resume restores AdLifecycle.front, which isAdAllowed compares the
        // activity against.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerad).getVisibility());
        assertTrue(Prefs.isAdAllowed(activity));
        controller.pause();
        assertFalse(Prefs.isAdAllowed(activity));
        controller.resume();
        assertTrue(Prefs.isAdAllowed(activity));
    }

    @Test
    public void helpControlOpensTheHelpScreen() {
        activity.findViewById(R.id.help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is built from the started intent, so it is set up just as the click
        // launched it.
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(screen.getString(R.string.help_text), ((TextView) screen.findViewById(R.id.help_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bannerad).getVisibility());
    }
}
