/*
 * Robolectric tests of launch and the start menu: the two splash screens that seed level purchases
 * and hand over to StartActivity, the menu's tier buttons and lock icons, the help popup and back
 * handling, the Facebook link and the rate prompt run by AppRate. All tests share the Model
 * singleton and stored state, so most begin with seed() and read results back through Model.I() or
 * HDDClient. Timing is checked by idling between steps and then reading the next started activity
 * from the Robolectric shadow.
 */
package com.soldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.meltetra.client.HDDClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends GameTest
{
    @Test
    public void launcherSeedsFirstRunAndOpensStartMenu()
    {
        // A splash that is left before its delay runs out must start nothing, even after 4000 of
        // idle time in all.
        ActivityController<Splash2Activity> left = Robolectric.buildActivity(Splash2Activity.class).setup();
        idle(1500);
        left.pause().stop().destroy();
        idle(2500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        Splash2Activity splash = Robolectric.setupActivity(Splash2Activity.class);
        idle(2500);
        // After 2500 there is no handover yet, and after 3500 there is, so the splash delay lies
        // between these two.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        // Reading the state back through HDDClient proves it was stored: beginner has 12
        // purchased, advanced and master have 4 purchased of 32 available.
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
        // Launch also gives the model a non-empty device id.
        assertTrue(Model.I().getDeviceId().length() > 0);
    }

    @Test
    public void plainSplashSetsPurchasesInMemoryAndStartMenuHandsOverWhileNothingIsLoaded()
    {
        // Same check as above for the plain splash: leaving it early starts nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop().destroy();
        idle(1000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idle(1000);
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The plain splash gives advanced 12 purchased, not the 32 that Splash2Activity sets in
        // memory.
        assertEquals(12, Model.I().LevelState().GetPurchasedLevels(2));
        assertFalse(Model.I().LevelState().GetState(2, 12));
        assertEquals(4, Model.I().LevelState().GetPurchasedLevels(3));

        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // StartActivity reached this way still hands over to Splash2Activity and finishes itself.
        assertEquals(Splash2Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    static StartActivity startMenu()
    {
        // Idles for 100 after setup before any test clicks on the menu.
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        idle(100);
        return start;
    }

    @Test
    public void startMenuOpensBeginnerAndTellsWhatUnlocksTheOtherTiers()
    {
        seed();
        StartActivity start = startMenu();
        // With nothing finished, beginner opens MainActivity directly at puzzle 1.
        start.findViewById(R.id.menu_item1).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Model.I().getCurrentPuzzle());

        start.findViewById(R.id.menu_item2).performClick();
        // Locked tiers only show a toast and start nothing; the lock icon on advanced stays
        // visible.
        assertEquals("You need to finish at least 5 beginner levels before you can play Advanced levels", ShadowToast.getTextOfLatestToast());
        start.findViewById(R.id.menu_item3).performClick();
        assertEquals("You need to finish at least 5 advanced levels before you can play Master levels", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(View.VISIBLE, start.findViewById(R.id.menu_lock2).getVisibility());

        // With beginner level 3 finished and advanced enabled, a new menu hides the advanced lock
        // but keeps the master one.
        Model.I().LevelState().SetState(1, 3, true);
        Model.I().setAdvancedEnabled(true);
        start = startMenu();
        assertEquals(View.INVISIBLE, start.findViewById(R.id.menu_lock2).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.menu_lock3).getVisibility());
        start.findViewById(R.id.menu_item1).performClick();
        // Beginner now opens the level menu instead of a puzzle, and each tier sets the current
        // level to its own number, 1 or 2.
        assertEquals(MenuActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Model.I().getCurrentLevel());
        start.findViewById(R.id.menu_item2).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Model.I().getCurrentLevel());
    }

    @Test
    public void helpOpensAndCloseOrBackHidesIt()
    {
        seed();
        StartActivity start = startMenu();
        View popup = start.findViewById(R.id.help_popup);
        assertEquals(View.GONE, popup.getVisibility());
        // The help page is loaded when the menu is created, before the popup is ever shown.
        assertEquals("file:///android_asset/help.html", shadowOf((WebView)start.findViewById(R.id.webview)).getLastLoadedUrl());

        start.findViewById(R.id.option_help).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        start.findViewById(R.id.closeImage).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        start.findViewById(R.id.option_help).performClick();
        // The first back press only closes the open popup; a second one finishes the menu and
        // flags the app to exit.
        start.onBackPressed();
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(start.isFinishing());
        start.onBackPressed();
        assertTrue(start.isFinishing());
        assertTrue(Model.I().shouldExit());
    }

    @Test
    public void facebookFallsBackToTheWebPage()
    {
        seed();
        StartActivity start = startMenu();
        start.findViewById(R.id.facebook).performClick();
        // The intent checked here is the plain web view of the page.
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.facebook.com/example-page", page.getDataString());
    }

    @Test
    public void ratePromptAsksAtTheFifteenthLaunchUntilAnswered()
    {
        seed();
        // Setup counts as launch 1; the loop adds 13 more, so no prompt after 14 launches.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        for (int launch = 2; launch <= 14; launch++)
            controller.pause().stop().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The 15th launch shows the dialog, and the clock is never moved, so only the launch count
        // gates it here.
        controller.pause().stop().start().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        // Rating opens the store page of this package and stores the flag that stops any later
        // prompt.
        assertEquals("market://details?id=com.soldabex", store.getDataString());
        // Clears the shadow's last dialog, so the null check below sees only a dialog shown on the
        // next launch.
        ShadowAlertDialog.reset();
        controller.pause().stop().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratePromptDoesNotAskAfterACrash()
    {
        seed();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // Calling the default handler directly goes through AppRate's CrashWatcher, which stores
        // the crash flag before passing on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), new RuntimeException("crash"));
        // Setup plus 15 restarts make 16 launches, past the 15 that would prompt.
        for (int launch = 2; launch <= 16; launch++)
            controller.pause().stop().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
