/*
 * Stand-in for the Nokia UI extension's DirectGraphics (com.nokia.mid.ui), which MicroEmulator
 * doesn't serve: only the call that the game makes.
 */
package com.nokia.mid.ui;

/**
 * Only fillPolygon is declared here; Nokia's DirectGraphics also has other drawing and pixel
 * methods and constants.
 */
public interface DirectGraphics {
	/** Fills the polygon, moved by the offsets, in a colour with alpha (0xAARRGGBB). */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
