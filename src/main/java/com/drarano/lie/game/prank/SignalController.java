/*
 * Cycles an ImageView through an array of drawable ids on the main looper, showing one frame every
 * 50 ms and wrapping back to the first. It calls the pulse listener each time frame 0 is shown. A
 * view and frames must be set before start, because the step uses both directly. start cancels any
 * pending step and restarts from frame 0; stop cancels the pending step.
 */
package com.drarano.lie.game.prank;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** Heart-beat module: shows the frames one after another, round and round, with a pulse each cycle. */
public class SignalController {
    public interface OnPulseListener {
        void onPulse();
    }

    private static final long FRAME_INTERVAL = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView view;
    private int[] frames;
    private OnPulseListener listener;
    private int frame;

    /**
     * Shows the current frame, advances the index modulo the frame count (with three frames: 0, 1,
     * 2, 0, …), then reposts itself, so it keeps running until stop removes it.
     */
    private final Runnable step = new Runnable() {
        public void run() {
            // The pulse fires before frame 0 is drawn, so it fires once per full cycle, including
            // on the call made by start.
            if (frame == 0 && listener != null) listener.onPulse();
            view.setImageResource(frames[frame]);
            frame = (frame + 1) % frames.length;
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    public static SignalController create(ImageView view) {
        SignalController controller = new SignalController();
        controller.attach(view);
        return controller;
    }

    public void attach(ImageView view) {
        this.view = view;
    }

    public void setFrames(int[] frames) {
        this.frames = frames;
    }

    public void setListener(OnPulseListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing a pending step first keeps two chains from running at once when start is called
        // while already running.
        stop();
        frame = 0;
        step.run();
    }

    public void stop() {
        handler.removeCallbacks(step);
    }
}
