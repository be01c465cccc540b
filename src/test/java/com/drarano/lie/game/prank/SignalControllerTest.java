/*
 * Drives SignalController over three frames on a plain ImageView and counts pulses, stepping the
 * paused main looper by one 50 ms frame interval at a time.
 */
package com.drarano.lie.game.prank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignalControllerTest {
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    private int pulses;

    @Test
    public void framesAdvanceAndWrapWithOnePulseACycleUntilStopped() {
        SignalController signal = SignalController.create(view);
        signal.setFrames(new int[] {R.drawable.display1, R.drawable.display2, R.drawable.display3});
        signal.setListener(() -> pulses++);

        // start shows display1 at once with a pulse, and one step shows display2. Restarting
        // mid-cycle goes back to display1 and pulses again, so pulses is 2.
        signal.start();
        step(R.drawable.display2);
        signal.start();
        assertEquals(R.drawable.display1, frame());
        assertEquals(2, pulses);
        step(R.drawable.display2);
        step(R.drawable.display3);
        // The third step wraps to display1 and fires the pulse for the new cycle, which makes 3.
        step(R.drawable.display1);
        assertEquals(3, pulses);
        // After stop, no step is queued, so the frame stays display1 and pulses stays 3.
        signal.stop();
        step(R.drawable.display1);
        assertEquals(3, pulses);
    }

    private int frame() {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances exactly one frame interval and checks the frame shown after it.
     */
    private void step(int expected) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(expected, frame());
    }
}
