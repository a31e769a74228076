package com.soldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meltetra.client.HDDClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTest
{
    @Test
    public void launcherSeedsFirstRunAndOpensStartMenu()
    {
        Splash2Activity splash = Robolectric.setupActivity(Splash2Activity.class);
        idle(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        LevelState saved = new HDDClient(splash).loadState();
        assertEquals(12, saved.GetPurchasedLevels(1));
        assertEquals(4, saved.GetPurchasedLevels(2));
        assertEquals(32, saved.GetAvailableLevels(2));
        assertEquals(4, saved.GetPurchasedLevels(3));
        assertEquals(32, saved.GetAvailableLevels(3));
        assertFalse(saved.GetState(1, 12));
        // Advanced is raised to 32 in memory on every launch.
        assertEquals(32, Model.I().LevelState().GetPurchasedLevels(2));
        assertFalse(Model.I().LevelState().GetState(2, 32));
        assertTrue(Model.I().getDeviceId().length() > 0);
    }
}
