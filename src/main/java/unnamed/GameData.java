package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Screen size, fonts, text metrics and the fixed-point trigonometry tables. Angles are in 1/256 of
 * a turn and the tables are scaled by 4096.
 */
public final class GameData {
   public static final int screenWidth = 400;
   public static final int screenHeight = 240;
   /**
    * 200 and 120 for the fixed 400 by 240 screen.
    */
   public static final int centerX = screenWidth / 2;
   public static final int centerY = screenHeight / 2;
   public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static Font secondFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static Font emphasisFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   // the font of outlined text
   public static Font font = defaultFont;
   public static int lineHeight = defaultFont.getHeight();
   // width of one CJK glyph
   public static int charWidth = defaultFont.charWidth('\u4e2d');
   // advance per character when text is wrapped
   public static int charSpacing = charWidth;
   // colours of the text styles; style colour 0 is white
   public static int[] colors = {0xFFFFFF, 0xFF0000, 0x00FF00, 0xFFFF00, 0x00FFFF, 0xFF8000, 0x8080FF, 0xFF00FF};
   // "OK", "Back"
   public static String[] softkeyLabels = {"\u786e\u5b9a", "\u8fd4\u56de"};
   // banner title anchor (bottom centre) inside the banner box 10, 80, 380, 80
   public static int textX = centerX;
   /**
    * Half a line below centre, e.g. 120 + 8 = 128 for a 16-pixel line.
    */
   public static int textY = centerY + lineHeight / 2;
   // tan(i/256 turn) for i = 0 to 32 (the first octant)
   public static int[] ANGLE_TABLE = new int[33];
   // cos and sin(r/256 turn) for r = 0 to 64 (the first quadrant)
   public static int[] COS_TABLE = new int[65];
   public static int[] SIN_TABLE = new int[65];

   static {
      for (int i = 0; i < ANGLE_TABLE.length; i++) {
         // i times PI/128 is i/256 of a turn, so entry 32 is tan 45 degrees, 4096.
         ANGLE_TABLE[i] = (int) Math.round(4096 * Math.tan(i * Math.PI / 128));
      }
      for (int r = 0; r < COS_TABLE.length; r++) {
         // Entry 64 is a quarter turn: cos 0 and sin 4096.
         COS_TABLE[r] = (int) Math.round(4096 * Math.cos(r * Math.PI / 128));
         SIN_TABLE[r] = (int) Math.round(4096 * Math.sin(r * Math.PI / 128));
      }
   }

   private GameData() {
   }
}
