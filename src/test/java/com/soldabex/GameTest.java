package com.soldabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: a new process's Model, an unpaid store, and the host's media and time. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    /** How many media players the app has made (each tick makes one). */
    static int playersMade;

    @Before
    public void newProcess() throws Exception
    {
        Field model = Model.class.getDeclaredField("model");
        model.setAccessible(true);
        model.set(null, null);
        Store.reset();
        playersMade = 0;
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            playersMade++;
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /** The progress that Splash2Activity seeds on a first run. */
    static void seed()
    {
        LevelState state = Model.I().LevelState();
        int[] purchased = {12, 4, 4};
        for (int level = 1; level <= 3; level++)
        {
            state.SetAvailableLevels(level, level == 1 ? 12 : 32);
            state.SetPurchasedLevels(level, purchased[level - 1]);
            for (int i = 1; i <= purchased[level - 1]; i++)
                state.SetState(level, i, false);
        }
    }

    static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call())
        {
            assertTrue("timed out", System.nanoTime() < end);
            idle(20);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view)
    {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }
}
