/*
 * Plays puzzles in MainActivity by touching its surface view, and reads its private fields and
 * methods by reflection. open puts the tier and puzzle in Model before the activity is built, then
 * waits for the pieces and their bitmaps, which appear after setup returns. flick sends a move in
 * one event and drag in half-block steps, and solveBeginnerOne chains drags into a solution that
 * the play and sound tests reuse. The last three tests check every puzzle of the three tiers, 12,
 * 32 and 32 of them, without any touch.
 */
package com.soldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;

import android.view.MotionEvent;
import android.view.View;

import com.meltetra.client.HDDClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PlayTest extends GameTest
{
    static ActivityController<MainActivity> open(int level, int puzzle) throws Exception
    {
        Model.I().setCurrentLevel(level);
        Model.I().setCurrentPuzzle(puzzle);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // CreateBitmaps places each piece, then files its bitmaps: the last piece's shadow comes last.
        waitFor(() -> blocks(activity) != null && PlayTest.<Map<?, ?>>field(activity, "shadowBitmaps").containsKey(blocks(activity).get(blocks(activity).size() - 1)));
        return controller;
    }

    static List<PuzzleBlock> blocks(MainActivity activity) throws Exception
    {
        return field(activity, "blocks");
    }

    /**
     * Reads a private field of MainActivity by name; the cast to T is unchecked, so a wrong T
     * fails only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(MainActivity activity, String name) throws Exception
    {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T)field.get(activity);
    }

    /** Moves the piece by (dx, dy) pixels in one step. */
    static void flick(MainActivity activity, PuzzleBlock block, int dx, int dy)
    {
        View surface = activity.findViewById(R.id.surfaceView);
        // Grabs the piece at its horizontal middle and the middle of its second row, the point
        // drag also uses; one MOVE over the whole distance lets a test try a jump the game must
        // refuse.
        float x = block.getX() + block.getWidth() * activity.blockSize / 2f;
        float y = block.getY() + activity.blockSize * 1.5f;
        touch(surface, MotionEvent.ACTION_DOWN, x, y);
        touch(surface, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(surface, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Drags the piece through the moves, (dx, dy) pixel pairs, in half-block steps as a finger does. */
    static void drag(MainActivity activity, PuzzleBlock block, int... moves)
    {
        View surface = activity.findViewById(R.id.surfaceView);
        // The middle of the second row: a cell of every piece of beginner 1.
        float x = block.getX() + block.getWidth() * activity.blockSize / 2f;
        float y = block.getY() + activity.blockSize * 1.5f;
        touch(surface, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < moves.length; i++)
        {
            // step is half a block with the move's sign, and moved must land exactly on moves[i],
            // so each move is a multiple of blockSize / 2; a zero move sends nothing. With a
            // blockSize of 18, a move of 54 is 6 steps of 9 and -63 is 7 steps of -9.
            int step = Integer.signum(moves[i]) * activity.blockSize / 2;
            for (int moved = 0; moved != moves[i]; moved += step)
            {
                // Even indexes move along x and odd ones along y, so each pair moves x first, then
                // y.
                x += i % 2 == 0 ? step : 0;
                y += i % 2 == 1 ? step : 0;
                touch(surface, MotionEvent.ACTION_MOVE, x, y);
            }
        }
        touch(surface, MotionEvent.ACTION_UP, x, y);
    }

    /** Each piece slides in below the ice's teeth, then into place. */
    static void solveBeginnerOne(MainActivity activity) throws Exception
    {
        List<PuzzleBlock> pieces = blocks(activity);
        int block = activity.blockSize;
        // The first piece goes 3 cells right and 1 up, the third 3.5 cells left and 1 down.
        drag(activity, pieces.get(0), 3 * block, -block);
        drag(activity, pieces.get(2), -7 * block / 2, block);
        // With one piece still out, the puzzle must not count as solved yet.
        assertFalse(Model.I().LevelState().GetState(1, 1));
        // The middle piece goes 2 cells up, then 3 right, which completes the goal.
        drag(activity, pieces.get(1), 0, -2 * block, 3 * block, 0);
    }

    @Test
    public void beginnerOneIsSolvedByDraggingItsPiecesIntoTheGoal() throws Exception
    {
        seed();
        ActivityController<MainActivity> controller = open(1, 1);
        MainActivity activity = controller.get();
        List<PuzzleBlock> pieces = blocks(activity);
        int block = activity.blockSize;
        PuzzleBlock top = pieces.get(0), middle = pieces.get(1);

        // Into another piece, and into the ice, in one step each: refused.
        flick(activity, middle, 0, -2 * block);
        // Refused moves leave the pieces where they started, at y = 9 and 3 cells.
        assertEquals(9 * block, middle.getY(), 0);
        flick(activity, top, 0, -3 * block);
        assertEquals(3 * block, top.getY(), 0);

        solveBeginnerOne(activity);
        // The middle piece ends flush with the goal's left edge, 5 cells below its top.
        assertEquals(activity.midRect.left, middle.getX(), 0);
        assertEquals(activity.midRect.top + 5 * block, middle.getY(), 0);

        // The solved flag is in Model and in the saved file, and the finish sound has played.
        assertTrue(Model.I().LevelState().GetState(1, 1));
        assertTrue(new HDDClient(activity).loadState().GetState(1, 1));
        assertTrue(shadowOf(activity.soundpool).wasResourcePlayed(R.raw.finish2));
        controller.pause().stop().destroy();
    }

    /** Slides the menu in with the options button, once the penguin has shown it. */
    static MainActivity openMenu(ActivityController<MainActivity> controller) throws Exception
    {
        // Only a DOWN is sent to the options button; the tests expect that to slide the menu in.
        final MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.optionsButton).getVisibility() == View.VISIBLE);
        touch(activity.findViewById(R.id.optionsButton), MotionEvent.ACTION_DOWN, 1, 1);
        return activity;
    }

    static void assertRestartedOn(MainActivity activity, int puzzle)
    {
        // Restarting means the old activity finishes, a new MainActivity is started and Model
        // holds the puzzle it opens.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(puzzle, Model.I().getCurrentPuzzle());
    }

    @Test
    public void inGameMenuOpensTheNextPuzzleResetsAndExits() throws Exception
    {
        seed();
        ActivityController<MainActivity> controller = open(1, 1);
        // The top button opens the next puzzle, here 2 after 1.
        tap(openMenu(controller).findViewById(R.id.topButton));
        assertRestartedOn(controller.get(), 2);
        controller.pause().stop().destroy();

        controller = open(1, 12);
        MainActivity activity = openMenu(controller);
        // Puzzle 12 is the last of beginner's 12, so the top button is hidden; the middle one
        // restarts puzzle 12.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.topButton).getVisibility());
        tap(activity.findViewById(R.id.midButton));
        assertRestartedOn(controller.get(), 12);
        controller.pause().stop().destroy();

        controller = open(1, 1);
        // The bottom button finishes without starting anything.
        tap(openMenu(controller).findViewById(R.id.bottomButton));
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void backSlidesTheMenuAndASecondBackLeaves() throws Exception
    {
        seed();
        ActivityController<MainActivity> controller = open(1, 1);
        MainActivity activity = controller.get();
        // The game reads the wall clock: the first back counts only 1.5 s after the start.
        Thread.sleep(1600);
        // A first back slides the menu out and keeps the activity; a second back finishes it.
        assertFalse(activity.isMenuOut);
        activity.onBackPressed();
        assertTrue(activity.isMenuOut);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void everyPuzzleOfTheThreeTiersBuildsPiecesThatFillItsGoal()
    {
        // Puzzles per tier: 12 in tier 1, and 32 each in tiers 2 and 3.
        int[] counts = {12, 32, 32};
        assertEquals(12, Levels.Level1.length);
        assertEquals(32, Levels.Level2.length);
        assertEquals(32, Levels.Level3.length);
        for (int type = 1; type <= 3; type++)
        {
            for (int n = 1; n <= counts[type - 1]; n++)
            {
                Level level = new Level(type, n);
                assertEquals(type == 3 ? 4 : 3, level.GetWidth());
                // The goal is width columns of 13 cells, or 16 in tier 3, less one per column with
                // a top item and one per column with a bottom item: width 3 with one of each gives
                // 3 * 13 - 2 = 37.
                int goal = level.GetWidth() * (type == 3 ? 16 : 13);
                for (int i = 0; i < level.GetWidth(); i++)
                    goal -= (level.IsTopItem(i) ? 1 : 0) + (level.IsBottomItem(i) ? 1 : 0);
                int cells = 0;
                // Only the number of cells is compared, so this checks that the pieces cover as
                // many cells as the goal, not where they lie.
                for (PuzzleBlock block : level.GetBlocks(18))
                    cells += block.GetBlockPoints().size();
                assertEquals("puzzle " + type + "-" + n, goal, cells);
            }
        }
    }

    @Test
    public void everyPuzzleStartsWithItsPiecesClearOfTheIceAndOfEachOther() throws Exception
    {
        seed();
        // CheckOverlap is private; the test expects true for each piece at its starting position.
        Method clear = MainActivity.class.getDeclaredMethod("CheckOverlap", PuzzleBlock.class);
        clear.setAccessible(true);
        int[] counts = {12, 32, 32};
        for (int type = 1; type <= 3; type++)
        {
            for (int n = 1; n <= counts[type - 1]; n++)
            {
                // Each of the 76 puzzles opens in its own activity, destroyed before the next.
                ActivityController<MainActivity> controller = open(type, n);
                List<PuzzleBlock> pieces = blocks(controller.get());
                for (int i = 0; i < pieces.size(); i++)
                    assertTrue("puzzle " + type + "-" + n + " piece " + (i + 1), (Boolean)clear.invoke(controller.get(), pieces.get(i)));
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void theOldBeginnerClassesGiveTheSamePiecesAsBeginnerOneAndTwo()
    {
        // Both sides get 18, so only the puzzle data can differ.
        assertSamePieces(level_1_1.GetBlocks(18), new Level(1, 1).GetBlocks(18));
        assertSamePieces(level_1_2.GetBlocks(18), new Level(1, 2).GetBlocks(18));
    }

    static void assertSamePieces(List<PuzzleBlock> expected, List<PuzzleBlock> actual)
    {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++)
        {
            assertEquals(expected.get(i).getWidth(), actual.get(i).getWidth());
            assertEquals(expected.get(i).getHeight(), actual.get(i).getHeight());
            // Pieces are matched by index, their cells as sets, so cell order inside a piece
            // doesn't matter.
            assertEquals(new HashSet<Point>(expected.get(i).GetBlockPoints()), new HashSet<Point>(actual.get(i).GetBlockPoints()));
        }
    }
}
