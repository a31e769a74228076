package com.soldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.meltetra.client.HDDClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

public class PlayTest extends GameTest
{
    static ActivityController<MainActivity> open(int level, int puzzle) throws Exception
    {
        Model.I().setCurrentLevel(level);
        Model.I().setCurrentPuzzle(puzzle);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> blocks(activity) != null && blocks(activity).get(blocks(activity).size() - 1).getPath() != null);
        return controller;
    }

    @SuppressWarnings("unchecked")
    static List<PuzzleBlock> blocks(MainActivity activity) throws Exception
    {
        Field field = MainActivity.class.getDeclaredField("blocks");
        field.setAccessible(true);
        return (List<PuzzleBlock>)field.get(activity);
    }

    /** Moves the piece by (dx, dy) pixels in one step. */
    static void flick(MainActivity activity, PuzzleBlock block, int dx, int dy)
    {
        View surface = activity.findViewById(R.id.surfaceView);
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
            int step = Integer.signum(moves[i]) * activity.blockSize / 2;
            for (int moved = 0; moved != moves[i]; moved += step)
            {
                x += i % 2 == 0 ? step : 0;
                y += i % 2 == 1 ? step : 0;
                touch(surface, MotionEvent.ACTION_MOVE, x, y);
            }
        }
        touch(surface, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void beginnerOneIsSolvedByDraggingItsPiecesIntoTheGoal() throws Exception
    {
        seed();
        ActivityController<MainActivity> controller = open(1, 1);
        MainActivity activity = controller.get();
        List<PuzzleBlock> pieces = blocks(activity);
        int block = activity.blockSize;
        PuzzleBlock top = pieces.get(0), middle = pieces.get(1), bottom = pieces.get(2);

        // Into another piece, and into the ice, in one step each: refused.
        flick(activity, middle, 0, -2 * block);
        assertEquals(9 * block, middle.getY(), 0);
        flick(activity, top, 0, -3 * block);
        assertEquals(3 * block, top.getY(), 0);

        // Each piece slides in below the ice's teeth, then into place.
        drag(activity, top, 3 * block, -block);
        drag(activity, bottom, -7 * block / 2, block);
        assertFalse(Model.I().LevelState().GetState(1, 1));
        drag(activity, middle, 0, -2 * block, 3 * block, 0);
        assertEquals(activity.midRect.left, middle.getX(), 0);
        assertEquals(activity.midRect.top + 5 * block, middle.getY(), 0);

        assertTrue(Model.I().LevelState().GetState(1, 1));
        assertTrue(new HDDClient(activity).loadState().GetState(1, 1));
        controller.pause().stop().destroy();
    }
}
