/*
 * Immutable holder of four ints fixed by the constructor. No range checks are made, so negative or
 * zero values pass through unchanged.
 */
package com.valvonex.sdk.model;

/**
 * A rectangle as MRAID reports it: position and size.
 */
public class MraidPosition {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public MraidPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
