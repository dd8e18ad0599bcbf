/*
 * Mutable pair of float coordinates, held in two public fields.
 */
package de.jallefen.util;

public class FPoint {
    public float x;
    public float y;
}
