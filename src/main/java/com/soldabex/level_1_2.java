/*
 * Builds another level's eight PuzzleBlock pieces the same way: a box size and a position in grid
 * steps times fPartSize, then the occupied cells one AddBlock call at a time.
 */
package com.soldabex;

import android.graphics.Point;

import java.util.ArrayList;

public class level_1_2 {
	
	public static ArrayList<PuzzleBlock> GetBlocks(final int fPartSize) {
		
		ArrayList<PuzzleBlock> items = new ArrayList<PuzzleBlock>();
		
		// A 4-cell zigzag in a 2 by 3 box, with (0,0) and (1,2) left empty. With fPartSize 40 it
		// sits at (0, 320).
		PuzzleBlock i1 = new PuzzleBlock(2, 3, fPartSize * 0, fPartSize * 8);
		i1.AddBlock(new Point(1, 0));
		i1.AddBlock(new Point(0, 1));
		i1.AddBlock(new Point(1, 1));
		i1.AddBlock(new Point(0, 2));
		items.add(i1);
		
		// This has the same box and cells as i1, with (1,2) also filled, so it has five cells.
		PuzzleBlock i2 = new PuzzleBlock(2, 3, fPartSize * 0, fPartSize * 4);
		i2.AddBlock(new Point(1, 0));
		i2.AddBlock(new Point(0, 1));
		i2.AddBlock(new Point(1, 1));
		i2.AddBlock(new Point(0, 2));
		i2.AddBlock(new Point(1, 2));
		items.add(i2);
		
		PuzzleBlock i3 = new PuzzleBlock(1, 4, fPartSize * 6, fPartSize * 2);
		i3.AddBlock(new Point(0, 0));
		i3.AddBlock(new Point(0, 1));
		i3.AddBlock(new Point(0, 2));
		i3.AddBlock(new Point(0, 3));
		items.add(i3);
		
		PuzzleBlock i4 = new PuzzleBlock(2, 2, fPartSize * 3, fPartSize * 9);
		i4.AddBlock(new Point(0, 0));
		i4.AddBlock(new Point(1, 0));
		i4.AddBlock(new Point(0, 1));
		i4.AddBlock(new Point(1, 1));
		items.add(i4);
		
		// The top row holds x 1..2 and the bottom row holds x 0..1, making an S of four cells in
		// the 3 by 2 box.
		PuzzleBlock i5 = new PuzzleBlock(3, 2, fPartSize * 0, fPartSize * 12);
		i5.AddBlock(new Point(1, 0));
		i5.AddBlock(new Point(2, 0));
		i5.AddBlock(new Point(0, 1));
		i5.AddBlock(new Point(1, 1));
		items.add(i5);
		
		// Five cells: the whole right column plus the middle row.
		PuzzleBlock i6 = new PuzzleBlock(3, 3, fPartSize * 6, fPartSize * 11);
		i6.AddBlock(new Point(2, 0));
		i6.AddBlock(new Point(0, 1));
		i6.AddBlock(new Point(1, 1));
		i6.AddBlock(new Point(2, 1));
		i6.AddBlock(new Point(2, 2));
		items.add(i6);
		
		PuzzleBlock i7 = new PuzzleBlock(2, 3, fPartSize * 7, fPartSize * 7);
		i7.AddBlock(new Point(0, 0));
		i7.AddBlock(new Point(0, 1));
		i7.AddBlock(new Point(1, 1));
		i7.AddBlock(new Point(1, 2));
		items.add(i7);
		
		// Column x 0 runs down to y 2, then x 1 is filled at y 2 and 3, giving five cells in the 2
		// by 4 box.
		PuzzleBlock i8 = new PuzzleBlock(2, 4, fPartSize * 3, fPartSize * 4);
		i8.AddBlock(new Point(0, 0));
		i8.AddBlock(new Point(0, 1));
		i8.AddBlock(new Point(0, 2));
		i8.AddBlock(new Point(1, 2));
		i8.AddBlock(new Point(1, 3));
		items.add(i8);
		
		return items;

	}

}
