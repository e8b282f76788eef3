/*
 * Stand-in for the Nokia UI extension's DirectUtils (com.nokia.mid.ui), which MicroEmulator doesn't
 * serve. Its DirectGraphics fills with alpha on plain MIDP Graphics: the polygon becomes an ARGB
 * image (transparent outside the polygon) that drawImage blends onto the target.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only getDirectGraphics is given here; Nokia's DirectUtils also has image-creating methods that
 * this class lacks.
 */
public final class DirectUtils {
	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
					int argbColor) {
				int left = Integer.MAX_VALUE;
				int top = Integer.MAX_VALUE;
				int right = Integer.MIN_VALUE;
				int bottom = Integer.MIN_VALUE;
				for (int i = 0; i < nPoints; i++) {
					left = Math.min(left, xPoints[i] + xOffset);
					right = Math.max(right, xPoints[i] + xOffset);
					top = Math.min(top, yPoints[i] + yOffset);
					bottom = Math.max(bottom, yPoints[i] + yOffset);
				}
				int width = right - left;
				int height = bottom - top;
				if (width <= 0 || height <= 0) {
					return;
				}
				int[] argb = new int[width * height];
				double[] cuts = new double[nPoints];
				// Even-odd scan lines through the centre of each pixel row.
				for (int row = 0; row < height; row++) {
					double cy = top + row + 0.5;
					int count = 0;
					for (int i = 0; i < nPoints; i++) {
						int j = (i + 1) % nPoints;
						double y0 = yPoints[i] + yOffset;
						double y1 = yPoints[j] + yOffset;
						if ((y0 <= cy) != (y1 <= cy)) {
							double x0 = xPoints[i] + xOffset;
							double x1 = xPoints[j] + xOffset;
							cuts[count++] = x0 + (cy - y0) * (x1 - x0) / (y1 - y0);
						}
					}
					java.util.Arrays.sort(cuts, 0, count);
					for (int k = 0; k + 1 < count; k += 2) {
						int from = Math.max((int) Math.ceil(cuts[k] - 0.5) - left, 0);
						int to = Math.min((int) Math.ceil(cuts[k + 1] - 0.5) - left, width);
						java.util.Arrays.fill(argb, row * width + from, row * width + Math.max(from, to), argbColor);
					}
				}
				g.drawImage(Image.createRGBImage(argb, width, height, true), left, top, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
