/*
 * Drives the level menu and the restore path against the store that GameTest resets, which prices
 * and sells nothing unless a test puts an item on sale or marks it owned. masterMenu opens tier 3,
 * and button and item reach one puzzle's cell of the grid by its number. Restoring needs an order:
 * SettingsActivity sets the shouldRestore flag, then a new StartActivity must clear it after
 * asking the store, so the helper polls with waitFor instead of checking once.
 */
package com.soldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.Store;
import com.google.analytics.tracking.android.EasyTracker;
import com.meltetra.client.HDDClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class MenuTest extends GameTest
{
    /**
     * Tier 3 is set before setup so the menu that is built has that tier's 32 cells; idle(100)
     * then runs the main looper so posted work, such as the price error toast, has happened before
     * a test looks.
     */
    static ActivityController<MenuActivity> masterMenu(Intent intent)
    {
        Model.I().setCurrentLevel(3);
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, intent).setup();
        idle(100);
        return controller;
    }

    /**
     * nr counts from 1: puzzle 1 is child 0 of the container.
     */
    static View button(MenuActivity menu, int nr)
    {
        return ((ViewGroup)menu.findViewById(R.id.menu_container)).getChildAt(nr - 1);
    }

    /**
     * Child 1 is the number text of a purchased puzzle or the cart image of one still for sale;
     * child 0 is the part that a touch opens.
     */
    static View item(MenuActivity menu, int nr)
    {
        return ((ViewGroup)button(menu, nr)).getChildAt(1);
    }

    @Test
    public void masterMenuShowsNumbersForPurchasedPuzzlesAndCartsForTheRest()
    {
        seed();
        Model.I().LevelState().SetState(3, 2, true);
        ActivityController<MenuActivity> controller = masterMenu(null);
        MenuActivity menu = controller.get();
        assertEquals(32, ((ViewGroup)menu.findViewById(R.id.menu_container)).getChildCount());
        assertEquals("1", ((TextView)item(menu, 1)).getText().toString());
        assertEquals(Color.WHITE, ((TextView)item(menu, 1)).getCurrentTextColor());
        assertEquals(Color.rgb(0, 255, 19), ((TextView)item(menu, 2)).getCurrentTextColor());
        assertTrue(item(menu, 5) instanceof ImageView);
        assertTrue(item(menu, 32) instanceof ImageView);

        // A DOWN then an UP on child 0 of puzzle 3 starts MainActivity with 3 as the current
        // puzzle.
        View number = ((ViewGroup)button(menu, 3)).getChildAt(0);
        touch(number, MotionEvent.ACTION_DOWN, 1, 1);
        touch(number, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, Model.I().getCurrentPuzzle());

        // Marking puzzle 3 solved and only pausing and resuming must turn its number green, so the
        // colours are refreshed on resume.
        Model.I().LevelState().SetState(3, 3, true);
        controller.pause().resume();
        assertEquals(Color.rgb(0, 255, 19), ((TextView)item(menu, 3)).getCurrentTextColor());
    }

    @Test
    public void theUnpaidStoreRefusesAPurchaseAndTheMenuTakesTapsAgain()
    {
        seed();
        MenuActivity menu = masterMenu(null).get();
        // With nothing priced, the menu shows the price error as soon as it opens.
        assertEquals("Prices are not available from the store.", ShadowToast.getTextOfLatestToast());
        // Two tries show that the cart takes taps again after a refused purchase; tier 3 keeps its
        // 4 seeded puzzles.
        for (int tries = 0; tries < 2; tries++)
        {
            ShadowToast.reset();
            item(menu, 5).performClick();
            idle(1);
            assertEquals("This item is not available for purchase.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(4, Model.I().LevelState().GetPurchasedLevels(3));
        List<Map<String, String>> hits = EasyTracker.getInstance(menu).getHits();
        assertTrue(hits.stream().anyMatch(hit -> MenuActivity.class.getName().equals(hit.get("screen"))));
        // The last two analytics hits are the purchase's start and then its failure.
        assertEquals("Purchase started", hits.get(hits.size() - 2).get("action"));
        assertEquals("Purchase failed", hits.get(hits.size() - 1).get("action"));
    }

    @Test
    public void aSaleUnlocksMasterFiveToSixteenAndRebuildsTheMenu()
    {
        seed();
        // Puzzle 5 is the first cart after the 4 seeded puzzles; buying it raises tier 3 to 4 + 12
        // = 16 purchased, saved to disk, with puzzle 16 not yet solved.
        Store.putOnSale(MenuActivity.sku31, "0.99");
        MenuActivity menu = masterMenu(null).get();
        item(menu, 5).performClick();
        idle(1);
        assertTrue(menu.isFinishing());
        assertEquals(16, new HDDClient(menu).loadState().GetPurchasedLevels(3));
        assertFalse(Model.I().LevelState().GetState(3, 16));

        // The finished menu's started intent opens a new menu, where 16 shows a number and 17
        // still a cart.
        MenuActivity rebuilt = masterMenu(shadowOf(menu).getNextStartedActivity()).get();
        assertEquals("16", ((TextView)item(rebuilt, 16)).getText().toString());
        assertTrue(item(rebuilt, 17) instanceof ImageView);
    }

    static StartActivity restoreFromSettings() throws Exception
    {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Child 1 of the layout's root is the restore button; clicking it sets the flag and
        // finishes Settings.
        ViewGroup screen = (ViewGroup)((ViewGroup)settings.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(Model.I().shouldRestore());
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        waitFor(() -> !Model.I().shouldRestore());
        return start;
    }

    @Test
    public void restoringFromSettingsUnlocksWhatTheUserOwns() throws Exception
    {
        seed();
        // Owning sku31 makes isMasterEnabled true, saves 16 purchased in tier 3 and shows the
        // restored message.
        Store.own(MenuActivity.sku31);
        StartActivity start = restoreFromSettings();
        assertTrue(Model.I().isMasterEnabled());
        assertEquals(16, new HDDClient(start).loadState().GetPurchasedLevels(3));
        assertEquals("Your purchases were restored.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoringWithNothingOwnedChangesNothing() throws Exception
    {
        seed();
        restoreFromSettings();
        // With nothing owned, the master setting and the seeded 4 stay as they were.
        assertFalse(Model.I().isMasterEnabled());
        assertEquals(4, Model.I().LevelState().GetPurchasedLevels(3));
        assertEquals("There are no purchases to restore.", ShadowToast.getTextOfLatestToast());
    }
}
