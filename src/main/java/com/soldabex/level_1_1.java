/*
 * Builds one level's three PuzzleBlock pieces in a new list. Each piece gets a box size and a
 * position, and then its cells are added one AddBlock call at a time. Positions are grid steps
 * times fPartSize, so the layout scales with the size passed in.
 */
package com.soldabex;

import android.graphics.Point;

import java.util.ArrayList;

public class level_1_1 {
	
	public static ArrayList<PuzzleBlock> GetBlocks(final int fPartSize) {
		
		ArrayList<PuzzleBlock> items = new ArrayList<PuzzleBlock>();
		
		// The cells span x 0..2 and y 0..4, which matches the 3 by 5 given first. The top corners
		// (0,0) and (2,0) are left out, giving 13 cells. With fPartSize 40 the position is (0,
		// 160).
		PuzzleBlock i1 = new PuzzleBlock(3, 5, fPartSize * 0, fPartSize * 4);
		i1.AddBlock(new Point(1, 0));
		i1.AddBlock(new Point(0, 1));
		i1.AddBlock(new Point(1, 1));
		i1.AddBlock(new Point(2, 1));
		i1.AddBlock(new Point(0, 2));
		i1.AddBlock(new Point(1, 2));
		i1.AddBlock(new Point(2, 2));
		i1.AddBlock(new Point(0, 3));
		i1.AddBlock(new Point(1, 3));
		i1.AddBlock(new Point(2, 3));
		i1.AddBlock(new Point(0, 4));
		i1.AddBlock(new Point(1, 4));
		i1.AddBlock(new Point(2, 4));
		items.add(i1);
		
		PuzzleBlock i2 = new PuzzleBlock(3, 3, fPartSize * 0, fPartSize * 10);
		i2.AddBlock(new Point(0, 0));
		i2.AddBlock(new Point(1, 0));
		i2.AddBlock(new Point(2, 0));
		i2.AddBlock(new Point(0, 1));
		i2.AddBlock(new Point(1, 1));
		i2.AddBlock(new Point(2, 1));
		i2.AddBlock(new Point(0, 2));
		i2.AddBlock(new Point(1, 2));
		i2.AddBlock(new Point(2, 2));
		items.add(i2);
		
		// This uses the same 3 by 5 box as i1, but here the bottom corners (0,4) and (2,4) are the
		// ones left out.
		PuzzleBlock i3 = new PuzzleBlock(3, 5, fPartSize * 4, fPartSize * 6);
		i3.AddBlock(new Point(0, 0));
		i3.AddBlock(new Point(1, 0));
		i3.AddBlock(new Point(2, 0));
		i3.AddBlock(new Point(0, 1));
		i3.AddBlock(new Point(1, 1));
		i3.AddBlock(new Point(2, 1));
		i3.AddBlock(new Point(0, 2));
		i3.AddBlock(new Point(1, 2));
		i3.AddBlock(new Point(2, 2));
		i3.AddBlock(new Point(0, 3));
		i3.AddBlock(new Point(1, 3));
		i3.AddBlock(new Point(2, 3));
		i3.AddBlock(new Point(1, 4));
		items.add(i3);
		
		return items;

	}

}
