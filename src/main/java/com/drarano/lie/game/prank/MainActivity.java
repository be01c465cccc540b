/*
 * Runs a staged lie detector screen: a touch down on the fingerprint starts a flickering finger, a
 * sweeping scan bar, the pulse display with 40 ms vibrations and a five-second timer. Lifting
 * earlier aborts with a stop sound; holding on, or lifting later, calls startAnalysis, whose
 * ProgressTask steps staged messages for about five seconds and then calls result. The verdict
 * comes from truth, which volume up or down presets and each touch down resets to null, leaving a
 * coin flip. The shared flags scanEnabled and stop tie the touch handler, scanStop and the result
 * path together. Banner and interstitial ads are loaded in onCreate, and after results a rating
 * dialog or interstitial call may follow.
 */
package com.drarano.lie.game.prank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnTouchListener {
    private ImageView scanBar;
    ImageView lieLight;
    private static final String className = MainActivity.class.getName();
    final Handler handler = new Handler();
    /**
     * Fourteen frames handed to the signal controller in onCreate; being static, they exist before
     * any instance.
     */
    public static final int[] signalFrames = {R.drawable.display1,
    R.drawable.display2,
    R.drawable.display3,
    R.drawable.display4,
    R.drawable.display5,
    R.drawable.display6,
    R.drawable.display7,
    R.drawable.display8,
    R.drawable.display9,
    R.drawable.display10,
    R.drawable.display11,
    R.drawable.display12,
    R.drawable.display13,
    R.drawable.display14};

    /**
     * Shared between onTouch and ProgressTask: a touch down stores System.nanoTime() and
     * ProgressTask.onPreExecute later overwrites it with System.currentTimeMillis(), so its unit
     * depends on which wrote last.
     */
    long startTime = 0;
    /**
     * Marks that analysis has begun for the current touch; set by scanStop or by a lift at five
     * seconds or later, and cleared on each accepted touch down.
     */
    Boolean stop = false;
    AudioManager audioManager;
    ImageView fingerprint;
    SoundPool soundPool;
    private ImageView truthLight;
    /**
     * Boxed so null can mean no preset: null leads to a coin flip in result, true to the green
     * verdict, false to the red one. An accepted touch down clears it, so a volume key counts only
     * when pressed after the finger goes down and before result runs.
     */
    Boolean truth=null;
    /**
     * Blink step shared by both blink timers; each blink walks it from 0 through 6 and sets it
     * back to 0 on its last tick, which the next blink relies on.
     */
    int resultstep;
    TextView resultText;
    /**
     * Gates touch handling: false from an abort or from startAnalysis until the matching delayed
     * runnable sets it back.
     */
    boolean scanEnabled = true;
    /**
     * Counts results, raised two seconds after each one; the rating dialog is tried only when it
     * is exactly 2.
     */
    int resultCount=0;
    /**
     * Music stream level as a fraction, e.g. level 6 of 15 gives 0.4; read once in onCreate and
     * applied to every MediaPlayer, so later volume changes are not picked up.
     */
    float volume;
    public static String tag = "hofulW";
    /**
     * Kept in a field so both rating buttons can dismiss the dialog that showRatingDialog assigns
     * before showing it.
     */
    AlertDialog dialog = null;
    InterstitialAd interstitialAd;
    private AdView adView;
    // Frees a sound's player once it has played
    final MediaPlayer.OnCompletionListener release = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);

        // Pool for one music stream, released in onDestroy; the sounds in this class go through
        // MediaPlayer instead.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        resultText = findViewById(R.id.analyzing);
        truthLight = findViewById(R.id.truelight);

        lieLight = findViewById(R.id.liedlight);
        fingerprint = findViewById(R.id.fingerprint);
        scanBar = findViewById(R.id.scanning_bar);

        fingerprint.setOnTouchListener(this);
        // The float cast on the first operand makes this a float division; integer division would
        // give 0 for any level below the maximum.
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Begin Heart Beat-Module Segment
        signalDisplay = findViewById(R.id.signaldisplay);
		// The controller is created and attached with the same view, then given the frames; its
		// pulses drive the vibration through the listener below.
		signalController = SignalController.create(signalDisplay);
		signalController.attach(signalDisplay);
		signalController.setFrames(signalFrames);

		// Set listener object to sync vibration and image flicker
		signalController.setListener(new SignalController.OnPulseListener() {

			@Override
			public void onPulse() {
				vibrate(MainActivity.this);
			}
		});
        // End Heart Beat-Module Segment

        // Banner and interstitial ads
        final LinearLayout layout = findViewById(R.id.bannerad);
        adView = new AdView(this);
        // Each screen builds its unit id from AdConfig.adUnitPrefix plus its own fixed suffix.
        adView.setAdUnitId(AdConfig.adUnitPrefix + "/MAIN_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.ˋˋ);
        layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void ˊ() {
                super.ˊ();
                layout.setVisibility(View.VISIBLE);
            }
        });

        final AdRequest adRequest = new AdRequest.Builder().ˊ();
        adView.loadAd(adRequest);
        // The interstitial is loaded once here; the listener set afterwards builds a fresh
        // AdRequest and loads again each time its ˊˊˊ callback runs.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdConfig.adUnitPrefix + "/INTERSTITIAL_AD_UNIT_ID");
        final AdRequest interstitialRequest = new AdRequest.Builder().ˊ();
        interstitialAd.loadAd(interstitialRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void ˊˊˊ() {
                super.ˊˊˊ();
                final AdRequest interstitialRequest = new AdRequest.Builder().ˊ();
                interstitialAd.loadAd(interstitialRequest);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.adView.ˊˊ();
        AdLifecycle.resume(this);
    }

    @Override
    protected void onPause() {
        // Pause calls go before super.onPause, the reverse of onResume's order.
        this.adView.ˊˊˊ();
        AdLifecycle.pause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.ˊˊˊ();
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Posted for 5000 ms on each accepted touch down, the same span as the scan bar's passes; a
     * lift before then removes it, otherwise it marks stop and starts analysis while the finger is
     * still down.
     */
    Runnable scanStop=new Runnable() {
        public void run() {
            stop=true;
            startAnalysis();
        }
    };

    // Volume keys preset the result without changing the volume
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // Both volume keys leave handled true and so are consumed; ADJUST_SAME keeps the level
        // while the flag drops the feedback sound and vibration. Other keys get Activity's default
        // handling.
        boolean handled=true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    truth=true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    truth=false;
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private Animation scanAnimation;
    private ImageView signalDisplay;
    private SignalController signalController;

    public static void vibrate(Context c) {
        Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(40);
    }

    // The help control of layout scan
    public void showHelp(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index, so only the first finger's down and the final up or
        // cancel match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(scanEnabled) {
                    // Reset the result
                    truth=null;
                    stop = false;

                    startTime = System.nanoTime();

                    resultText.setTextColor(0xffffd800);
                    resultText.setText("");
                    truthLight.setImageResource(R.drawable.light_grey);
                    lieLight.setImageResource(R.drawable.light_grey);

                    scanBar.setVisibility(View.VISIBLE);
                    // Moves the bar vertically from 35% of the parent's height above its start to
                    // 35% below; 500 ms with 9 reversing repeats gives 10 passes, 5000 ms in all,
                    // matching the scanStop delay.
                    scanAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE,0.0f,TranslateAnimation.ABSOLUTE,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,-.35f,TranslateAnimation.RELATIVE_TO_PARENT,.35f);

                    scanAnimation.setDuration(500);
                    scanAnimation.setRepeatCount(9);
                    scanAnimation.setRepeatMode(Animation.REVERSE);
                    scanAnimation.setInterpolator(new LinearInterpolator());
                    scanBar.setAnimation(scanAnimation);
                    scanBar.setVisibility(View.INVISIBLE);

                    // Start heart beat signal
                    signalController.start();

                    handler.postDelayed(scanStop,5000);
                    animateLaserBeam(fingerprint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(scanEnabled) {
                    long endTime = System.nanoTime();
                    // Nanoseconds to seconds, e.g. a 3,200,000,000 ns hold gives 3.2, which takes
                    // the abort branch.
                    double duration = (endTime - startTime) / 1000000000.0;

                    // An early lift aborts only if scanStop has not already started analysis; a
                    // lift at five seconds or later starts analysis in the else branch unless stop
                    // shows it has begun.
                    if(duration < 5 && !stop) {
                        handler.removeCallbacks(scanStop);
                        fingerprint.clearAnimation();
                        scanBar.clearAnimation();
                        scanBar.setVisibility(View.INVISIBLE);

                        // Touches stay ignored for the 1500 ms until the runnable below re-enables
                        // scanning and clears the stop message.
                        scanEnabled=false;
                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(),R.raw.stop);
                        mp.setVolume(volume,volume);
                        // The shared listener releases each player when its sound finishes, so
                        // every sound gets a player of its own.
                        mp.setOnCompletionListener(release);
                        mp.start();
                        resultText.setText(R.string.stopscan);

                        // Stop heart beat signal
                        signalController.stop();
                        // Blanks the pulse display once the controller has stopped.
                        signalDisplay.setImageDrawable(null);

                        fingerprint.postDelayed(new Runnable() {
                            public void run() {
                                fingerprint.setVisibility(View.VISIBLE);
                                scanEnabled=true;
                                resultText.setText("");
                            }
                        }, 1500);
                    } else {
                        if(!stop) {
                            stop = true;
                            startAnalysis();
                        }
                    }

                }
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture,
        // including the up or cancel that ends it.
        return true;
    }

    public void animateLaserBeam(View view){
        // Flickers the view between half and full opacity every 70 ms, restarting without end
        // until clearAnimation is called by an abort or by startAnalysis.
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.00f);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(70);
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Plays the finish sound, lights the truth lamp and text, then blinks them with a Timer: the
     * first tick after 1 ms, then one every 100 ms. Ticks run on the Timer thread, so each hands
     * its change to runOnUiThread.
     */
    private void TruthResult() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.finish);
        mp.setVolume(volume, volume);
        mp.setOnCompletionListener(release);
        mp.start();
        resultText.setText(R.string.resulttruth);
        resultText.setTextColor(0xff33CC00);
        truthLight.setImageResource(R.drawable.light_green);
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Even steps 0, 2, 4 and 6 show green with text, odd steps grey and blank;
                        // the seventh tick, about 600 ms in, leaves the lamp lit, sets resultstep
                        // back to 0 and cancels the timer.
                        if (resultstep == 0) {
                            truthLight.setImageResource(R.drawable.light_green);
                            resultText.setText(R.string.resulttruth);
                            resultstep = 1;
                        } else if (resultstep == 1) {
                            truthLight.setImageResource(R.drawable.light_grey);
                            resultText.setText("");
                            resultstep = 2;
                        } else if (resultstep == 2) {
                            truthLight.setImageResource(R.drawable.light_green);
                            resultText.setText(R.string.resulttruth);
                            resultstep = 3;
                        } else if (resultstep == 3) {
                            truthLight.setImageResource(R.drawable.light_grey);
                            resultText.setText("");
                            resultstep = 4;
                        } else if (resultstep == 4) {
                            truthLight.setImageResource(R.drawable.light_green);
                            resultText.setText(R.string.resulttruth);
                            resultstep = 5;
                        } else if (resultstep == 5) {
                            truthLight.setImageResource(R.drawable.light_grey);
                            resultText.setText("");
                            resultstep = 6;
                        } else if (resultstep == 6) {
                            truthLight.setImageResource(R.drawable.light_green);
                            resultText.setText(R.string.resulttruth);
                            resultstep = 0;
                            timer.cancel();
                        }
                    }
                });
            }
        }, 1, 100);
    }

    public final void result() {
        // With no preset, nextInt(2) picks the truth verdict when it returns 1, so each outcome
        // has even odds.
        if(truth==null){
            if(new Random().nextInt(2)==1){
                TruthResult();
                truth=true;
            } else truth=false;

        } else if(truth){
            TruthResult();
        }
        // truth is non-null here on every path, since the null branch assigns it, so unboxing
        // cannot fail.
        if(!truth) {
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.finish);
            mp.setVolume(volume, volume);
            mp.setOnCompletionListener(release);
            mp.start();
            resultText.setText(R.string.result);
            resultText.setTextColor(0xffff0000);

            lieLight.setImageResource(R.drawable.light_red);
            // Same seven-tick blink as TruthResult, using the red lamp and the lie text.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (resultstep == 0) {
                                lieLight.setImageResource(R.drawable.light_red);
                                resultText.setText(R.string.result);
                                resultstep = 1;
                            } else if (resultstep == 1) {
                                lieLight.setImageResource(R.drawable.light_grey);
                                resultText.setText("");
                                resultstep = 2;
                            } else if (resultstep == 2) {
                                lieLight.setImageResource(R.drawable.light_red);
                                resultText.setText(R.string.result);
                                resultstep = 3;
                            } else if (resultstep == 3) {
                                lieLight.setImageResource(R.drawable.light_grey);
                                resultText.setText("");
                                resultstep = 4;
                            } else if (resultstep == 4) {
                                lieLight.setImageResource(R.drawable.light_red);
                                resultText.setText(R.string.result);
                                resultstep = 5;
                            } else if (resultstep == 5) {
                                lieLight.setImageResource(R.drawable.light_grey);
                                resultText.setText("");
                                resultstep = 6;
                            } else if (resultstep == 6) {
                                lieLight.setImageResource(R.drawable.light_red);
                                resultText.setText(R.string.result);
                                resultstep = 0;
                                timer.cancel();
                            }
                        }
                    });
                }
            }, 1, 100);
        }
        // Two seconds after the verdict, well past the blink's roughly 600 ms, scanning is
        // re-enabled and the count raised.
        fingerprint.postDelayed(new Runnable() {
            public void run() {
                resultCount++;
                fingerprint.setVisibility(View.VISIBLE);
                scanEnabled = true;
                if (Prefs.isAdAllowed(MainActivity.this)) {
                    // Both ad steps need Prefs.isAdAllowed; the dialog is tried only on the second
                    // result, and interstitialAd.ˊˊˊ is called after each result once
                    // Prefs.isRated is true.
                    if (resultCount == 2) showRatingDialog(MainActivity.this);
                    if (Prefs.isRated(MainActivity.this))
                        interstitialAd.ˊˊˊ();
                }
            }
        }, 2000);
    }

    /**
     * Returns false without building anything when the activity is finishing, Prefs.isRated holds
     * or Prefs.shouldShowRating says no; otherwise it returns true even if showing fails, since
     * that exception is swallowed.
     */
    public final boolean showRatingDialog(final Activity activity) {
        if (activity.isFinishing() || Prefs.isRated(activity) ||
                !Prefs.shouldShowRating(activity)) {
            return false;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.support);
        builder.setMessage(R.string.give_stars);
        // The button labelled thanks stores donotshowag and, if interstitialAd.ˊ returns true,
        // calls interstitialAd.ˊˊˊ.
        builder.setPositiveButton(R.string.thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Prefs.putBoolean(activity, "donotshowag", true);
                MainActivity.this.dialog.dismiss();
                if (interstitialAd.ˊ()) interstitialAd.ˊˊˊ();
            }
        });
        // The button labelled stars stores the same flag and then calls Prefs.rateApp.
        builder.setNegativeButton(R.string.stars, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.dialog.dismiss();
                Prefs.putBoolean(activity, "donotshowag",true);
                Prefs.rateApp(activity);
            }
        });
        try {
            if (!activity.isFinishing()) {
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // BUTTON2 is the negative button, the stars one; getButton is read after show
                // because the buttons exist only then, and the multiply filter tints its
                // background green.
                dialog.getButton(AlertDialog.BUTTON2).getBackground().setColorFilter(0xff00ff00, PorterDuff.Mode.MULTIPLY);
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Reached from scanStop or a late lift: stops the flicker, blocks touches until result
     * re-enables them, starts the staged progress text and stops the pulse.
     */
    public final void startAnalysis(){
        fingerprint.clearAnimation();
        scanEnabled=false;
        resultText.setText(R.string.analyzing);
        new ProgressTask().execute();

        // Stop heart beat signal
        signalController.stop();
    }

    /**
     * Counts from 0 to 100 over about five seconds on a background thread, steps the on-screen
     * message through five stages at randomised thresholds, then hands off to result on the UI
     * thread.
     */
    public final class ProgressTask extends AsyncTask<Void, Integer, Void> {

        int progress;
        int stageIndex;

        int[] stageIds = {
                R.string.result1,
                R.string.result2,
                R.string.result3, R.string.result4, R.string.result5
        };

        /**
         * Thresholds in progress units, one per stage; onPreExecute rerandomises the first four
         * for each task.
         */
        int[] stagePoints = {20, 40, 60, 80, 100};

        @Override
        protected void onPreExecute() {
            progress = 0;
            // Overwrites the activity's startTime with milliseconds; doInBackground measures
            // elapsed time from here.
            startTime = System.currentTimeMillis();
            Random r = new Random();

            // For i from 1 to 4, threshold i-1 becomes i*20 plus a value from -10 to 9, e.g. i=2
            // with nextInt 13 gives 40+3=43, so the thresholds fall in 10-29, 30-49, 50-69 and
            // 70-89.
            for (int i = 1; i < stagePoints.length; i++) {
                int base = i*20;
                // shift location to avoid fixed interval
                int deviation = r.nextInt(20) - 10;
                stagePoints[i-1] = base + deviation;
            }

            // Kept at 100 so only a published value above 100 moves past the last stage, which the
            // clamp below then undoes.
            stagePoints[stagePoints.length-1] = 100;

            stageIndex = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {

           progress = 0;

           while(progress < 100) {

                // The long difference is cast to int before dividing, giving one unit per 50 ms,
                // e.g. 2,570 ms gives 51; every pass publishes, and the loop ends once a computed
                // value of 99 or more is published, about 4950 ms in.
                progress = (int) (System.currentTimeMillis() - startTime) / 50;
                publishProgress(progress);
                progress++;
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(final Integer... values) {
            if (stageIndex < stageIds.length) {
                // Moves at most one stage per update, and only when the value exceeds the current
                // threshold.
                if (values[0] > stagePoints[stageIndex]) {
                    stageIndex ++;
                }
            }

            // Clamp: stageIndex can reach 5 if a value above 100 passes the last threshold, and 4
            // is the last valid index of stageIds.
            if (stageIndex >= 5) {
                stageIndex = 4;
            }

            // show current stage depending on current stage index
            resultText.setText(stageIds[stageIndex]);
        }

        /**
         * Runs on the UI thread after the loop ends, about five seconds after onPreExecute.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Show the result for truth or lie
            result();
        }
    }

}
