/*
 * Static helpers for the game: text drawing (wrapped, outlined, scrolling, digit images),
 * translucent fills, byte decoding, image loading, rectangle tests, a tile line-of-sight check and
 * integer trigonometry. Angles use 256 units per turn, and table values are scaled by 4096, so
 * angleOf's result feeds cosScaled and sinScaled directly. Several drawing helpers set their own
 * clip and reset it to the full GameData screen before returning. The marquee position lives in
 * two static fields, so only one text scrolls at a time.
 */
package game;

import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lt.resource.GRAS;

import unnamed.GameData;

public final class GameUtils {
	private static Random random = new Random();
	/**
	 * Current marquee shift in pixels and the string it belongs to.
	 */
	private static int scrollOffset = 0;
	private static String scrollText = "";

	static {
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(48);
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(65);
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(97);
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();
		new Vector(1);
	}

	/**
	 * Takes |nextInt()| modulo max + 1, so max 5 gives 0..5; a max of -1 divides by zero.
	 */
	public static int randomInt(int min, int max) {
		int r = random.nextInt();
		return Math.abs(r) % (max + 1);
	}

	/**
	 * Wraps text inside box (box[1..4] = x, y, width, height) and draws each line horizontally
	 * centred, offsetY lower; returns the y just below the last line, without offsetY, or 0 if
	 * nothing was drawn.
	 */
	public static final int drawWrappedText(Graphics graphics, String text,
			int offsetY, short[] box, int unusedAlign, int unusedColor) {
		graphics.setClip(box[1], box[2], box[3], box[4]);
		String line = null;
		int lineWidth = 0;

		int start = 0;
		short x = box[1];
		short lastY = box[2];
		short width = box[3];
		short bottom = 0;
		for (int i = 0; i < text.length(); i++) {
			// Width is estimated with a fixed GameData.charSpacing per character, not font
			// metrics.
			lineWidth += GameData.charSpacing;

			char ch = text.charAt(i);
			// At a space, the next word is measured with the real font and the line breaks after
			// the space if that word will not fit; the last word has no following space, so only
			// the per-character check below can break it.
			if (ch == ' ') {
				int j = i + 1;
				String substring = text.substring(j);
				if (substring != null && substring.length() > 0) {
					j = substring.indexOf(32);
					if (j >= 0) {
						j = graphics.getFont().stringWidth(
								String.valueOf(substring.substring(0, j)));
						if (j + lineWidth > width) {
							line = text.substring(start, i + 1);
							lineWidth = 0;
							start = i + 1;
						}
					}
				}
			}

			// '&' forces a break and is itself dropped.
			if (ch == '&') {
				line = text.substring(start, i - 1 + 1);
				start = i + 1;
				lineWidth = 0;
			} else if (lineWidth > width && i > start) {
				i--;
				line = text.substring(start, i + 1);
				lineWidth = 0;
				start = i + 1;
			} else if (i == text.length() - 1) {
				line = text.substring(start, i + 1);
				lineWidth = 0;
			}

			if (line != null) {
				short[] frameRect = { x, lastY, box[3],
						(short) (GameData.lineHeight + 2) };
				int total = frameRect[0] + (frameRect[2] >> 1);
				short[] cords = new short[2];
				cords[0] = (short) total;
				cords[1] = frameRect[1];
				int cx = cords[0];
				int cy = cords[1] + offsetY;
				// 17 is Graphics.TOP | Graphics.HCENTER.
				int align = 17;

				graphics.setColor(16764536);
				switch (align) {
				case 3: {
					cy -= GameData.lineHeight / 2;
					align = 17;
					break;
				}
				case 6: {
					cy -= GameData.lineHeight / 2;
					align = 20;
					break;
				}
				case 10: {
					cy -= GameData.lineHeight / 2;
					align = 24;
					break;
				}
				}

				graphics.drawString(line, cx, cy, align);
				// Lines advance lineHeight + 2; e.g. lineHeight 14 and box y 100 give lines at
				// 100, 116, 132.
				bottom = (short) (GameData.lineHeight + 2 + lastY);
				lastY = bottom;
				line = null;

			}

		}

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		return bottom;
	}

	/**
	 * Big-endian; sizes 1 and 2 are sign-extended, so bytes FF FE with size 2 give -2, while size
	 * 3 stays unsigned.
	 */
	public static final int readBytesAsInt(byte[] src, int offset, int size) {
		int value = 0;
		int pos = size - 1;
		for (int j = 0; j < size; ++j, --pos) {
			int shift = j << 3;
			value |= (src[offset + pos] & 255) << shift;
		}
		switch (size) {
		case 1:
			value = (byte) value;
			break;
		case 2:
			value = (short) value;
			break;
		}
		return value;
	}

	public static InputStream openResource(String filename) {
		return GRAS.getResourceAsStream(filename);
	}

	/**
	 * Removes the first '*' from the text, or returns null if there is none.
	 */
	public static String removeAsterisk(String text) {
		int i = 0;
		while (true) {
			if (i >= text.length()) {
				i = -1;
				break;
			}
			if (text.charAt(i) == '*') {
				break;
			}
			i++;
		}
		String result;
		if (i == -1) {
			result = null;
		} else {
			String tail;
			String head;
			if (i == 0) {
				tail = text.substring(1, text.length());
				head = "";
			} else {
				head = text.substring(0, i);
				tail = text.substring(i + 1, text.length());
			}
			result = head + tail;
		}
		return result;
	}

	/**
	 * Loads /bin/<name>.png; any failure, such as a missing file, returns null instead of
	 * throwing.
	 */
	public static final Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage("/bin/" + name + ".png");
		} catch (Exception e) {
		}
		return image;
	}

	public static short readShort(byte high, byte low) {
		// Low is masked so its sign does not spread; e.g. high 1, low (byte) 0x80 gives 384.
		return (short) (high << 8 | low & 255);
	}

	/**
	 * Fills the whole screen with black and leaves the clip covering the screen.
	 */
	public static void clearScreen(Graphics g, int color1, int color2,
			int height) {
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}

	/**
	 * DirectGraphics takes an ARGB color, so the top byte sets transparency; drawBanner passes
	 * 0x80404040 for half-transparent grey.
	 */
	public static final void fillAlpha(Graphics g, int x, int y, int width,
			int height, int color) {
		DirectUtils.getDirectGraphics(g).fillPolygon(
				new int[] { x, x + width, x + width, x },
				0,
				new int[] { y, y, y + height, y + height },
				0,
				4,
				color);
	}

	public static void drawOutlinedText(Graphics g, String message, int x,
			int y, int alignment, int color, int borderColor) {
		// An x of -1 centres the text on a 400-pixel width, measured with the same GameData.font
		// used to draw.
		if (x == -1) {
			x = (400 - GameData.font.stringWidth(message)) / 2;
		}
		g.setFont(GameData.font);
		// A negative borderColor skips the outline; otherwise the text is stamped one pixel left,
		// right, up and down before the main color goes on top.
		if (borderColor >= 0) {
			g.setColor(borderColor);
			g.drawString(message, x + 1, y, alignment);
			g.drawString(message, x - 1, y, alignment);
			g.drawString(message, x, y + 1, alignment);
			g.drawString(message, x, y - 1, alignment);
		}
		g.setColor(color);
		g.drawString(message, x, y, alignment);
	}

	public static final void drawScrollingText(Graphics g, String text, int x,
			int y, int width, int height, int color, int borderColor) {
		if (text == null || text == "") {
			return;
		}
		// A different string restarts scrolling from offset 0.
		if (!scrollText.equals(text)) {
			scrollOffset = 0;
			scrollText = text;
		}

		g.setClip(x, y, width - 3, height);
		drawOutlinedText(g, text, x - scrollOffset, y, Graphics.TOP
				| Graphics.LEFT, color, borderColor);
		// Moves 6 pixels per call; once the whole text has passed, the offset becomes -width so
		// the text re-enters at the right edge, e.g. width 100 restarts at x + 100.
		scrollOffset += 6;
		if (scrollOffset > GameData.font.stringWidth(text)) {
			scrollOffset = -width;
		}
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}

	public static final void drawBanner(Graphics g, String title, String h1,
			String h2, int unusedColor, int unusedBorder) {
		// Dark translucent panel at (10, 80), 380 by 80, with the title in red with a white
		// outline.
		int width = 380;
		int height = 80;
		fillAlpha(g, 10, 80, width, height, 0x80404040);
		drawOutlinedText(g, title, GameData.textX, GameData.textY,
				Graphics.BOTTOM | Graphics.HCENTER, 0xFF0000, 0xFFFFFF);
	}

	public static final void drawDigits(Graphics g, Image img, String text,
			int[] position) {
		// img is a strip of ten equal glyphs '0' to '9'; e.g. 99 pixels wide gives w 10.
		// position[1] and position[2] are x and y.
		int w = (img.getWidth() + 1) / 10;
		int h = img.getHeight();
		int x = position[1];
		int y = position[2];
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			int imageOffset = c - 48;

			// Clips to this character's slot and shifts the strip left by digit * w, e.g. '3' with
			// w 10 draws the strip 30 pixels left of the slot.
			g.setClip(i * w + x, y, w, h);
			g.drawImage(img, i * w + x - imageOffset * w, y, Graphics.TOP
					| Graphics.LEFT);
		}
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
	}

	public static void drawLines(String[] lines, int x, int y, int color,
			int borderColor, int align) {
		// Rows are lineHeight + 5 apart and drawn on CGame.screen.
		for (int i = 0; i < lines.length; ++i) {
			GameUtils.drawOutlinedText(CGame.screen, lines[i], x, y
					+ (GameData.lineHeight + 5) * i, align, color, borderColor);
		}
	}

	/**
	 * Rects are {x1, y1, x2, y2} corner pairs, so both corners move.
	 */
	public static final void moveRect(short[] rect, int dx, int dy) {
		rect[0] += dx;
		rect[2] += dx;
		rect[1] += dy;
		rect[3] += dy;
	}

	/**
	 * Grows rect1 in place to the bounding box of both rects.
	 */
	public static void expandRect(short[] rect1, short[] rect2) {
		rect1[0] = (rect1[0] < rect2[0]) ? rect1[0] : rect2[0];
		rect1[1] = (rect1[1] < rect2[1]) ? rect1[1] : rect2[1];
		rect1[2] = (rect1[2] > rect2[2]) ? rect1[2] : rect2[2];
		rect1[3] = (rect1[3] > rect2[3]) ? rect1[3] : rect2[3];
	}

	/**
	 * Walks in 8.8 fixed point over 16-pixel tiles, false as soon as a sampled tile is 10; samples
	 * come twice per tile of the longer axis, e.g. (0,0) to (64,0) gives 8 steps at x 8, 16, ...,
	 * 64; the start point is never sampled.
	 */
	public static boolean isPathClear(int x1, int y1, int x2, int y2) {
		int xDist = x2 - x1;
		int yDist = y2 - y1;
		int steps = Math.max(Math.abs(xDist / 16), Math.abs(yDist / 16)) << 1;
		if (steps <= 0) {
			steps = 1;
		}
		int xStep = (xDist << 8) / steps;
		int yStep = (yDist << 8) / steps;
		x1 <<= 8;
		y1 <<= 8;

		boolean clear = true;
		for (int i = 0; i < steps; ++i) {
			x1 += xStep;
			y1 += yStep;

			int x = (x1 >> 8) / 16;
			int y = (y1 >> 8) / 16;

			if (CGame.level.map.tileAt(x,y) == 10) {				
				clear = false;
				break;
			}

		}

		return clear;
	}

	public static final boolean isInRange(int px, int py, int x1, int y1,
			int x2, int y2) {
		boolean inRange = false;
		// Endpoints may come in either order; both bounds are inclusive.
		if ((x1 > x2) ? (px <= x1 && px >= x2) : (px >= x1 && px <= x2)) {
			inRange = ((y1 > y2) ? (py <= y1 && py >= y2) : (py >= y1 && py <= y2));
		}
		return inRange;
	}

	/**
	 * rect is {x1, y1, x2, y2}; left and top edges count as inside, right and bottom do not, e.g.
	 * {0,0,10,10} holds x 9 but not x 10.
	 */
	public static final boolean isInsideRect(int x, int y, short[] rect) {
		int width = rect[2] - rect[0];
		int height = rect[3] - rect[1];

		if ((width | height) < 0) {
			// a negative width or height means an empty rectangle
			return false;
		}

		short top_x = rect[0];
		short top_y = rect[1];
		if (x < top_x || y < top_y) {
			return false;
		}
		width += top_x;
		height += top_y;
		return (width < top_x || width > x) && (height < top_y || height > y);
	}

	public static boolean isPointInRect(short[] rect, int x, int y) {
		return rect[0] <= x && rect[2] >= x && rect[1] <= y && rect[3] >= y;
	}

	/**
	 * A rect with x1 == x2 never overlaps; touching edges count as overlap.
	 */
	public static boolean rectsOverlap(short[] r1, short[] r2) {
		return !(r1[0] == r1[2] || r2[0] == r2[2]) && r1[0] <= r2[2]
				&& r1[2] >= r2[0] && r1[1] <= r2[3] && r1[3] >= r2[1];
	}

	/**
	 * Breaks by characters, not words, at width; '|' forces a break and is dropped, consecutive
	 * '|' give empty lines, and an empty result returns null.
	 */
	static String[] wrapText(String str, Font font, int width) {
		Vector v = new Vector(10, 5);
		StringBuffer sb = new StringBuffer();
		int i;
		int len = str.length();
		char ch;

		for (i = 0; i < len; i++) {
			ch = str.charAt(i);
			if (ch == '|') {
				v.addElement(sb.toString());
				sb.delete(0, sb.length());
			} else {
				if (font.stringWidth(sb.toString()) + font.charWidth(ch) > width) {
					v.addElement(sb.toString());
					sb.delete(0, sb.length());
				}

				sb.append(ch);
			}
		}

		if (i == len && sb.length() > 0) {
			v.addElement(sb.toString());
		}

		int numLines = v.size();

		String[] lines = null;
		if (numLines > 0) {
			lines = new String[numLines];

			for (int j = 0; j < numLines; j++) {
				lines[j] = (String) v.elementAt(j);
			}
		}
		return lines;
	}

	/**
	 * Five halvings from index 16 reach a neighbour pair in ANGLE_TABLE, then the nearer of the
	 * two to z is returned, in 0..32.
	 */
	private static int findTableIndex(int z) {
		int lo = 0;
		int hi = 32;
		int step = 16;
		int i = 16;
		// Binary search of table of approximate
		// angle values for the (octant) angle whose
		// tangent is closest to z.
		while (step > 0) {
			step >>= 1;
			if (GameData.ANGLE_TABLE[i] > z) {
				hi = i;
				i -= step;
			} else {
				lo = i;
				i += step;
			}
		}
		// Decide if z is closer to the table value above
		// the index found, or below the index.
		return ((GameData.ANGLE_TABLE[hi] - z) < (z - GameData.ANGLE_TABLE[lo]) ? hi
				: lo);
	}

	/**
	 * Direction in 256 units per turn. The smaller-to-larger component ratio times 4096 picks an
	 * octant angle; steep vectors use 64 minus it, then signs mirror it into the quadrant, e.g. dx
	 * -5, dy 5 gives z 4096, index r, result 128 - r.
	 */
	public static int angleOf(int dx, int dy) {
		int z;
		int result = 0;
		// Using absolutes, figure out the smaller of the
		// increments of x and y. Compute their ratio
		// and compare to a table, then use that result
		// to determine what octant x and y are located in.
		// If x and y are both 0, the angle is also zero.

		if (dx != 0 || dy != 0) {
			int absX = dx >= 0 ? dx : -dx;
			int absY = dy >= 0 ? dy : -dy;
			if (absX >= absY) {
				z = (absY << 12) / absX;
				result = findTableIndex(z);
			} else {
				z = (absX << 12) / absY;
				result = 64 - findTableIndex(z);
			}

			if (dx >= 0) {
				if (dy < 0) {
					result = 256 - result;
				}
			} else {
				if (dy >= 0) {
					result = 128 - result;
				} else {
					result = 128 + result;
				}
			}
		}
		return result;
	}

	/**
	 * angle must be 0..256; it folds to 0..64 by symmetry, e.g. 100 folds to 28 and is negated for
	 * lying between 64 and 192.
	 */
	public static int cosScaled(int s, int angle) {
		int r;
		if (angle >= 128) {
			r = 256 - angle;
		} else {
			r = angle;
		}
		if (r > 64) {
			r = 128 - r;
		}
		r = (GameData.COS_TABLE[r] * s) >> 12;
		if (angle > 64 && angle < 192) {
			r = -r;
		}
		return r;
	}

	/**
	 * Same folding as cosScaled, negated only above 128; e.g. 200 folds to 56 and returns
	 * negative.
	 */
	public static int sinScaled(int s, int angle) {
		int r;
		if (angle >= 128) {
			r = 256 - angle;
		} else {
			r = angle;
		}
		if (r > 64) {
			r = 128 - r;
		}
		r = (GameData.SIN_TABLE[r] * s) >> 12;
		if (angle > 128) {
			r = -r;
		}
		return r;
	}

	/**
	 * Parabola scaled so 90 squared, 8100, is full amplitude: mode 0 follows 8100 sin, mode 1
	 * follows 8100 cos. E.g. mode 0 at 200: 20 with sign -1, mapped to 70, gives -3200. Only
	 * values above 360 are reduced.
	 */
	public static int parabolicSine(int mode, int degrees) {
		while (degrees > 360) {
			degrees -= 360;
		}
		int value = 1;
		if (degrees >= 180) {
			degrees -= 180;
			value = -1;
		}
		if (degrees > 90) {
			degrees = 180 - degrees;
			if (mode == 1) {
				value = -value;
			}
		}
		if (mode == 0) {
			degrees = 90 - degrees;
		}
		return value * (8100 - degrees * degrees);
	}

	/**
	 * Octagonal estimate without a square root, max + min - min/2 - min/4 + min/8; e.g. 30, 40
	 * gives 3 + 48 = 51 against a true 50.
	 */
	public static int approxDistance(int dx, int dy) {
		int min;
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		if (dx > dy) {
			min = dy;
		} else {
			min = dx;
		}
		return (min >> 3) + (dy + dx - (min >> 1) - (min >> 2));
	}
}
