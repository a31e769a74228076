/*
 * Four constants with no fields or behavior.
 */
package com.soldabex;

public enum Position
{
    Left,
    Center,
    Right,
    Slide
}
