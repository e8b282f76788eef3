/*
 * Stand-in for the Nokia UI extension's DirectUtils (com.nokia.mid.ui), which MicroEmulator doesn't
 * serve. Its DirectGraphics fills with alpha on plain MIDP Graphics, one blended row span at a time
 * through drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
					int argbColor) {
				int top = Integer.MAX_VALUE;
				int bottom = Integer.MIN_VALUE;
				for (int i = 0; i < nPoints; i++) {
					top = Math.min(top, yPoints[i] + yOffset);
					bottom = Math.max(bottom, yPoints[i] + yOffset);
				}
				int[] row = new int[0];
				// Even-odd scan lines through the centre of each pixel row.
				for (int y = top; y < bottom; y++) {
					double cy = y + 0.5;
					double[] cuts = new double[nPoints];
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
						int from = (int) Math.ceil(cuts[k] - 0.5);
						int to = (int) Math.ceil(cuts[k + 1] - 0.5);
						if (to <= from) {
							continue;
						}
						if (row.length < to - from) {
							row = new int[to - from];
						}
						java.util.Arrays.fill(row, 0, to - from, argbColor);
						g.drawRGB(row, 0, to - from, from, y, to - from, 1, true);
					}
				}
			}
		};
	}
}
