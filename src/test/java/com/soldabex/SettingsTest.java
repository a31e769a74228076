/*
 * Checks that the sound switch on the Settings screen is stored in the shared settings, so every
 * new SettingsActivity shows it, and that turning sound off stops both the tick players, which
 * GameTest counts, and the finish sound of a solved puzzle.
 */
package com.soldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.meltetra.util.General;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends GameTest
{
    static ImageView soundSwitch(SettingsActivity settings)
    {
        return (ImageView)settings.getWindow().getDecorView().findViewWithTag("sound");
    }

    /**
     * The drawable's resource id tells soundon from soundoff.
     */
    static int shown(ImageView view)
    {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSoundSwitchOfTheSettingsScreenLastsAcrossRestarts()
    {
        seed();
        StartActivity start = StartTest.startMenu();
        start.findViewById(R.id.option_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.soundon, shown(soundSwitch(settings)));

        soundSwitch(settings).performClick();
        assertTrue(General.IsSoundDisabled(settings));
        assertEquals(R.drawable.soundoff, shown(soundSwitch(settings)));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // A new instance reads the stored setting, so it shows sound off.
        settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(R.drawable.soundoff, shown(soundSwitch(settings)));
        soundSwitch(settings).performClick();
        assertFalse(General.IsSoundDisabled(settings));
        assertEquals(R.drawable.soundon, shown(soundSwitch(settings)));
    }

    @Test
    public void theSoundSettingSilencesTicksAndTheFinishSound() throws Exception
    {
        seed();
        StartActivity start = StartTest.startMenu();
        General.SetSoundDisabled(start, true);
        // This tap makes a tick; with sound off, no media player is made.
        start.findViewById(R.id.facebook).performClick();
        assertEquals(0, playersMade);
        ActivityController<MainActivity> controller = PlayTest.open(1, 1);
        PlayTest.solveBeginnerOne(controller.get());
        assertTrue(Model.I().LevelState().GetState(1, 1));
        // The puzzle still counts as solved, but finish2 is not played.
        assertFalse(shadowOf(controller.get().soundpool).wasResourcePlayed(R.raw.finish2));
        controller.pause().stop().destroy();

        General.SetSoundDisabled(start, false);
        start.findViewById(R.id.facebook).performClick();
        // With sound back on, the same tap makes exactly one player.
        assertEquals(1, playersMade);
    }
}
