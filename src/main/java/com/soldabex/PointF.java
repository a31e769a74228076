/*
 * Gives android.graphics.PointF value equality on exact x and y, with a matching hash.
 */
package com.soldabex;

public class PointF extends android.graphics.PointF
{

    public PointF(float x, float y)
    {
        super(x, y);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj != null && obj.getClass() == getClass())
        {
            final PointF other = (PointF)obj;
            return other.y == y && other.x == x;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash is 1000 * (35287 + 71x + y) cast to int, e.g. (1,2) gives 35360000.
        float hash = 7;
        hash = 71 * hash + x;
        hash = 71 * hash + y;
        return (int)(1000 * hash);
    }
    
}
