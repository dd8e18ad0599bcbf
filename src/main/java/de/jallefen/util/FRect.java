/*
 * Rectangle kept as two mutable corner points, read or replaced together as a four-element float
 * array.
 */
package de.jallefen.util;

public class FRect {

    public FPoint upperLeft = new FPoint();
    public FPoint lowerRight = new FPoint();

    public FRect() {
    }

    public FRect(float x0, float y0, float x1, float y1) {
        this();
        upperLeft.x = x0;
        upperLeft.y = y0;
        lowerRight.x = x1;
        lowerRight.y = y1;
    }

    /**
     * Layout is x0, y0, x1, y1, matching setBounds; a new array is returned each call.
     */
    public float[] getBounds() {
        float[] tBounds = new float[4];
        tBounds[0] = upperLeft.x;
        tBounds[1] = upperLeft.y;
        tBounds[2] = lowerRight.x;
        tBounds[3] = lowerRight.y;
        return tBounds;
    }

    /**
     * A shorter array throws partway, after the earlier corner values have been written.
     */
    public void setBounds(float[] pBounds) {
        upperLeft.x = pBounds[0];
        upperLeft.y = pBounds[1];
        lowerRight.x = pBounds[2];
        lowerRight.y = pBounds[3];
    }

}
