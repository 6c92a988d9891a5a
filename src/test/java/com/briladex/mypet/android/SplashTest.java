/*
 * Follows the start screens under Robolectric by advancing the main looper's clock and reading
 * which activity each screen starts next. HeathTip opens WelcomeActivity after 2 s unless back was
 * pressed; WelcomeActivity opens AndroidLauncher on a 3 s timer, on an ad error, or on an ad close
 * once the screen has resumed, and only once.
 */
package com.briladex.mypet.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.briladex.mypet.android.privacy.HeathTip;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Class name of the next started activity; fails with a NullPointerException if none was
     * started.
     */
    String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void healthTipThenSplashThenGame() {
        HeathTip tip = Robolectric.buildActivity(HeathTip.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WelcomeActivity.class.getName(), next(tip));

        // Back on the tip leaves the app: nothing opens 2 s later.
        HeathTip left = Robolectric.buildActivity(HeathTip.class).setup().get();
        left.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(left).getNextStartedActivity());

        WelcomeActivity waited = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Back is consumed (true) but neither starts the game early nor leaves.
        assertTrue(waited.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // 2900 ms after setup nothing has started; the next 100 ms reach the 3 s timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(waited).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AndroidLauncher.class.getName(), next(waited));
        assertTrue(waited.isFinishing());

        WelcomeActivity failed = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // An ad error starts the game at once, without waiting for the timer.
        failed.mAdListener.onErrorAd(1, "no ad");
        assertEquals(AndroidLauncher.class.getName(), next(failed));
        // The 3-second fallback does not start the game a second time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(failed).getNextStartedActivity());

        // An ad that closes while the screen is paused (the ad was tapped) waits for the resume.
        ActivityController<WelcomeActivity> tapped = Robolectric.buildActivity(WelcomeActivity.class).setup().pause();
        tapped.get().mAdListener.onCloseAd();
        assertNull(shadowOf(tapped.get()).getNextStartedActivity());
        assertFalse(tapped.get().isFinishing());
        // Resuming starts the game that the close held back.
        tapped.resume();
        assertEquals(AndroidLauncher.class.getName(), next(tapped.get()));
    }
}
