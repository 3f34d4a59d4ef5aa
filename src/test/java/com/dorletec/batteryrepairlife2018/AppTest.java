package com.dorletec.batteryrepairlife2018;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' common ground. The ad stand-ins answer "no fill" unless a test fills them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Frames then run only as a test moves the clock: by themselves, the app's endless animations
     * would run it far ahead, past the delays that a test times.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void emptyAds() {
        AdLoader.fill(null);
        NativeAd.fill();
        InterstitialAd.fill(false);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Moves the clock a frame at a time, since a paused frame runs once per move. */
    public static void idle(long millis) {
        for (long step = 16; millis > 0; millis -= step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis)));
        }
    }

    /** Runs the main looper while real time passes, up to 5 s, until done holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            realTime(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets work off the main thread (animation files, the update check) go on, then runs a frame. */
    public static void realTime(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle(16);
    }
}
