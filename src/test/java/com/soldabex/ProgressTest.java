/*
 * Checks that progress and the install id outlive a restart, which relaunch imitates by clearing
 * Model and the store and running the launcher again while the app's files stay. An unreadable
 * save must give an empty LevelState, after which the launcher seeds the first-run progress again.
 */
package com.soldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.meltetra.client.HDDClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;

public class ProgressTest extends GameTest
{
    /** Runs the launcher until it has loaded the progress. */
    Activity relaunch() throws Exception
    {
        newProcess();
        Splash2Activity splash = Robolectric.setupActivity(Splash2Activity.class);
        // 3.5 s of main looper time lets the launcher finish loading the progress.
        idle(3500);
        return splash;
    }

    @Test
    public void savedProgressSurvivesARelaunch() throws Exception
    {
        Activity launcher = relaunch();
        String deviceId = Model.I().getDeviceId();
        Model.I().LevelState().SetState(1, 3, true);
        Model.I().LevelState().SetPurchasedLevels(3, 16);
        Model.I().setMasterEnabled(true);
        Model.I().SaveLevelState(launcher);

        relaunch();
        LevelState state = Model.I().LevelState();
        assertTrue(state.GetState(1, 3));
        assertFalse(state.GetState(1, 4));
        assertEquals(16, state.GetPurchasedLevels(3));
        assertTrue(Model.I().isMasterEnabled());
        assertFalse(Model.I().isAdvancedEnabled());
        // The id file written on the first launch is read back, so the id stays the same.
        assertEquals(deviceId, Model.I().getDeviceId());
    }

    @Test
    public void anUnreadableSaveGivesAnEmptyStateAndTheLauncherSeedsAgain() throws Exception
    {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).get();
        try (OutputStream out = activity.openFileOutput("levelstate", Context.MODE_PRIVATE))
        {
            // Bytes that are not a serialized object make loadState fall back to a new, empty
            // state.
            out.write("not a level state".getBytes("UTF-8"));
        }
        assertEquals(0, new HDDClient(activity).loadState().GetLevelCount());

        relaunch();
        assertEquals(12, Model.I().LevelState().GetPurchasedLevels(1));
        assertEquals(4, Model.I().LevelState().GetPurchasedLevels(3));
    }
}
