/*
 * Parses one '#'-separated level string picked from Levels by group (1 to 3) and 1-based number.
 * Field 0 is the name, field 1 the size, fields 3 and 4 the top and bottom flag rows, and each
 * field from 5 on is one block; field 2 is not read. GetBlocks later turns each stored block
 * string into a PuzzleBlock placed in pixels for a cell size the caller passes in.
 */
package com.soldabex;

import android.graphics.Point;

import java.util.ArrayList;

public class Level {
  int size;
  String name;
  String topBlock;
  String bottomBlock;
  ArrayList<String> blocks;
  
  public Level(int type, int level)
  {
    // Any other type leaves the string empty, which splits into a single field, so reading field 1
    // throws ArrayIndexOutOfBoundsException.
    String levelStr = "";
    if(type == 1)
      levelStr =Levels.Level1[level - 1];
    else if(type == 2)
        levelStr = Levels.Level2[level - 1];
    else if(type == 3)
        levelStr = Levels.Level3[level - 1];
    
    String[] levelInfo= levelStr.split("#");
    this.name = levelInfo[0];
    this.size = Integer.parseInt(levelInfo[1]);    
    this.topBlock = levelInfo[3];    
    this.bottomBlock = levelInfo[4];      
    
    this.blocks = new ArrayList<String>();
    
    for(int i=5;i<levelInfo.length;i++)
    {      
      blocks.add(levelInfo[i]);      
    }    
  }
  
  public boolean IsTopItem(int index)
  {    
    // A '1' at index marks an item; index must be below this row's length or charAt throws.
    return topBlock.charAt(index) == '1';
  }
  
  public boolean IsBottomItem(int index)
  {    
    return bottomBlock.charAt(index) =='1';
  }
  
  public int GetWidth()
  {
    return(topBlock.length());
  }
  
  public ArrayList<PuzzleBlock> GetBlocks(int size)
  {
     ArrayList<PuzzleBlock> result =new ArrayList<PuzzleBlock>();
    for(int i=0; i < blocks.size(); i++)
    {
      result.add(GetPuzzleBlock(i, size));    
    }
    return result;
  }
  
  private PuzzleBlock GetPuzzleBlock(int index, int size)
  {
    int maxx =0;
    int maxy =0;
    // A block string is the cell list, then '|', then the position, e.g. "0,0;1,0;1,1|5,2" gives
    // cells (0,0), (1,0), (1,1) at position (5,2).
    String[] values = blocks.get(index).split("\\|");
    String[] position = values[1].split(",");
    String[] pointList = values[0].split(";");
    int posX = Integer.parseInt(position[0]);
    int posY = Integer.parseInt(position[1]);
    ArrayList<Point> points = new ArrayList<Point>();
    
    for (int i=0; i<pointList.length; i++)
    {
      String[] pointStr = pointList[i].split(",");
      int x = Integer.parseInt(pointStr[0]);
      int y = Integer.parseInt(pointStr[1]);
      Point p = new Point(x, y);
      points.add(p);      
      if(x > maxx) maxx =x;
      // Extents are the largest cell coordinates plus one, so the example is a 2 by 2 block; both
      // maxima start at 0, so negative coordinates do not shrink it.
      if(y > maxy) maxy =y;     
    }
    // horizontal offset of the block position depends on the level width
    int offsetX=3;
    // Pixel x is (posX - offsetX) * size * 2 and pixel y is posY * size * 2, e.g. width 5, posX 5,
    // posY 2 and size 10 give 40 and 40.
    if(GetWidth() ==4)
      offsetX=4;
    PuzzleBlock resultBlock = new PuzzleBlock(maxx+1, maxy+1, (posX - offsetX) * size * 2, size*posY * 2);      
    
    for (Point p : points)
    {
      resultBlock.AddBlock(p);
    }
    return resultBlock;
  }
}
