package com.soldabex;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * One puzzle piece: its cells, its size in cells, its position in pixels and its outline. The touch
 * thread moves it while the drawing thread reads the position that LockXY fixed for one frame.
 */
public class PuzzleBlock
{
    private int width;
    private int height;
    private float x;
    private float y;
    private float lockedX;
    private float lockedY;
    private Path path;
    private ArrayList<Point> points = new ArrayList<Point>();
    
    public PuzzleBlock(int width, int height, int x, int y)
    {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }
    
    public void AddBlock(Point point)
    {
        points.add(point);
    }
    
    public ArrayList<Point> GetBlockPoints()
    {
        return points;
    }
    
    public boolean IsBlockPoint(Point point)
    {
        return points.contains(point);
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    public synchronized float getX()
    {
        return x;
    }
    
    public synchronized void setX(float x)
    {
        this.x = x;
    }
    
    public synchronized float getY()
    {
        return y;
    }
    
    public synchronized void setY(float y)
    {
        this.y = y;
    }
    
    public Path getPath()
    {
        return path;
    }
    
    public void setPath(Path path)
    {
        this.path = path;
    }
    
    /**
     * Fixes the position that GetLockedX and GetLockedY give until the next call.
     */
    public synchronized void LockXY()
    {
        lockedX = x;
        lockedY = y;
    }
    
    public float GetLockedX()
    {
        return lockedX;
    }
    
    public float GetLockedY()
    {
        return lockedY;
    }
}
