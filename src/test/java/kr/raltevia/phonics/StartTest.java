/*
 * Robolectric tests drive the launcher screen by advancing the main looper's virtual clock. One
 * checks that the splash logo steps through twelve frames before the screen finishes and the main
 * screen follows; the other checks that back finishes it with nothing started.
 */
package kr.raltevia.phonics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsTheSplashFramesThenOpensTheMainScreen() {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);
        ImageView logo = splash.findViewById(R.id.imgLogo);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The first frame is expected after one second of idle time, and each later frame after a
        // further 150 ms.
        looper.idleFor(Duration.ofMillis(1000));
        int[] frames = {R.mipmap.splash_1, R.mipmap.splash_2, R.mipmap.splash_3, R.mipmap.splash_4, R.mipmap.splash_5, R.mipmap.splash_6,
                R.mipmap.splash_7, R.mipmap.splash_8, R.mipmap.splash_9, R.mipmap.splash_10, R.mipmap.splash_11, R.mipmap.splash_12};
        for (int frame : frames) {
            assertEquals(frame, shadowOf(logo.getDrawable()).getCreatedFromResId());
            looper.idleFor(Duration.ofMillis(150));
        }

        // By now 1000 + 12 × 150 = 2800 ms of virtual time have passed.
        assertTrue(splash.isFinishing());
        assertTrue(Host.follow(splash) instanceof MainActivity);
    }

    @Test
    public void backClosesTheSplashWithoutOpeningTheMainScreen() {
        Activity splash = Host.launch();
        splash.onBackPressed();
        assertTrue(splash.isFinishing());

        // Sixty 50 ms steps cover 3000 ms, past the 2800 ms after which the first test sees the
        // screen finish.
        for (int time = 0; time < 3000; time += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
