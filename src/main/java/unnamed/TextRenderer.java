package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Static clip and color fields are shared by every call, so drawing from two threads at once can
 * restore the wrong clip or color.
 */
public final class TextRenderer {
	private static int savedColor;
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;

	/**
	 * 绘制自动换行的文本，遇到 '&' 时强制换行
	 * 
	 * @param graphics Graphics绘图对象
	 * @param text     String要绘制的文本
	 * @param anchor   int绘制时的纵向偏移
	 * @param x        int绘制X坐标
	 * @param y        int绘制Y坐标
	 * @param frameX   int裁剪区域宽度(换行宽度)
	 * @param frameY   int裁剪区域高度
	 * @param fixX     int未使用
	 * @return int 实际绘制的高度
	 */
	public static int drawWrappedText(Graphics graphics, String text, int anchor, int x, int y, int frameX, int frameY,
			int fixX) {
		int cx = 0;
		int startPos = 0;
		String substr = null;
		int startY = y;
		int charWidth = y;

		for (int i = 0; i < text.length(); i++) {
			cx += graphics.getFont().charWidth(text.charAt(i));
			// An '&' ends the current line and is itself never drawn; its width is still added to
			// cx, but cx is reset right after.
			if (text.charAt(i) == '&') {
				substr = text.substring(startPos, i - 1 + 1);
				cx = 0;
				startPos = i + 1;
			} else if (cx > frameX && i > startPos) {
				// The character that overflowed is pushed back so it starts the next line. A
				// single character wider than frameX that starts a line stays on it alone.
				i--;
				substr = text.substring(startPos, i + 1);
				cx = 0;
				startPos = i + 1;
			} else if (i == text.length() - 1) {
				substr = text.substring(startPos, i + 1);
				cx = 0;
			}
			if (substr == null) {
				continue;
			}
			saveClip(graphics);
			graphics.setClip(x, y, frameX, frameY);
			graphics.drawString(substr, x, startY + anchor, 20);
			// Each line advances by the font height plus one pixel; with a 12 pixel font, three
			// lines return 39.
			charWidth = graphics.getFont().getHeight() + 1 + startY;
			restoreClip(graphics);
			substr = null;
			startY = charWidth;
		}
		// Returns zero when text is empty or when no line was drawn.
		return charWidth - y;
	}

	/**
	 * 保存绘图裁剪区域
	 * 
	 * @param graphics Graphics绘图对象
	 */
	private static void saveClip(Graphics graphics) {
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipWidth = graphics.getClipWidth();
		clipHeight = graphics.getClipHeight();
	}

	/**
	 * 恢复保存的绘图裁剪区域
	 * 
	 * @param graphics Graphics绘图对象
	 */
	private static void restoreClip(Graphics graphics) {
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * 绘制带边框的字符串
	 * 
	 * @param graphics    Graphics绘图对象
	 * @param text        String 要绘制的文本
	 * @param x           int 绘制坐标X
	 * @param y           int 绘制坐标Y
	 * @param anchor      int 未使用
	 * @param innerCode   int 文本内部颜色
	 * @param outlineCode int 边框的颜色
	 */
	public static final void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int innerCode,
			int outlineCode) {
		savedColor = graphics.getColor();
		saveClip(graphics);
		graphics.setColor(outlineCode);
		// Anchor 33 is HCENTER|BOTTOM, so x is the text centre and y its baseline edge; the four
		// one-pixel shifts form the outline.
		graphics.drawString(text, x - 1, y, 33);
		graphics.drawString(text, x + 1, y, 33);
		graphics.drawString(text, x, y - 1, 33);
		graphics.drawString(text, x, y + 1, 33);
		graphics.setColor(innerCode);
		graphics.drawString(text, x, y, 33);
		graphics.setColor(savedColor);
		restoreClip(graphics);
	}
}
