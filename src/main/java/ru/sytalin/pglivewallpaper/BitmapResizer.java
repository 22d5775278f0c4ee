/*
 * Declares an empty class with no fields or methods.
 */
package ru.sytalin.pglivewallpaper;

public class BitmapResizer {
}
