package unnamed;

import game.CGame;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The framed panels of the screens and dialogs. A panel opens from its centre over a few frames of
 * update(); its body is filled in its colour (with alpha) and its frame is drawn with CGame's
 * corner and edge images. Also holds the display flags and the screen shake offset.
 */
public final class PanelManager {
   public static final int COUNT = 8;
   private static final int OPEN_STEPS = 4;
   public static int mainPanel = -1;
   public static int extraPanel = -1;
   public static int defaultStyle = 0xA0102040;
   // per panel: in use (1), x, y, width, height
   public static short[][] bounds = new short[COUNT][5];
   public static boolean opened;
   public static byte[] flags = new byte[8];
   public static int offsetX;
   public static int offsetY;
   private static int[] colors = new int[COUNT];
   // 0 to OPEN_STEPS while opening, down again while closing
   private static int[] steps = new int[COUNT];
   private static boolean[] closing = new boolean[COUNT];
   /**
    * 3 means no scene bars until a scene sets a lower mode.
    */
   private static int mode = 3;

   private PanelManager() {
   }

   /** Frame 1 is a plain panel, 6 a dialog box (both drawn alike); argb is the body colour. Returns the handle. */
   public static int create(int x, int y, int w, int h, int frame, int argb, int layer) {
      int handle = 0;
      // Takes the first free handle; with all eight in use, handle 7 is taken over.
      while (handle < COUNT - 1 && bounds[handle][0] != 0) {
         handle++;
      }
      // Values are cast to short, so coordinates and sizes must fit in -32768 to 32767.
      bounds[handle] = new short[]{1, (short) x, (short) y, (short) w, (short) h};
      colors[handle] = argb;
      steps[handle] = 0;
      closing[handle] = false;
      // A new panel starts closed, so opened stays false until update() brings every panel to full
      // size.
      opened = false;
      return handle;
   }

   /** Closes a panel: it shrinks away in the next frames. */
   public static void close(int handle) {
      if (handle >= 0 && handle < COUNT && bounds[handle][0] != 0) {
         closing[handle] = true;
      }
   }

   /** Takes a panel away at once. */
   public static void remove(int handle) {
      if (handle >= 0 && handle < COUNT) {
         bounds[handle][0] = 0;
      }
   }

   public static void closeAll() {
      for (int handle = 0; handle < COUNT; handle++) {
         remove(handle);
      }
      opened = false;
   }

   public static void reset() {
      closeAll();
      offsetX = 0;
      offsetY = 0;
   }

   public static void update() {
      opened = true;
      for (int handle = 0; handle < COUNT; handle++) {
         if (bounds[handle][0] == 0) {
            continue;
         }
         if (closing[handle]) {
            // A closing panel loses one step a frame and is removed at 0, so a fully open panel
            // takes 4 frames to close.
            if (--steps[handle] <= 0) {
               remove(handle);
            }
         } else if (steps[handle] < OPEN_STEPS) {
            steps[handle]++;
         }
         // opened holds only while every panel is fully open.
         if (steps[handle] < OPEN_STEPS) {
            opened = false;
         }
      }
   }

   /** Whether a panel hides the whole screen, so that the map need not be drawn. */
   public static boolean coversScreen() {
      for (int handle = 0; handle < COUNT; handle++) {
         short[] b = bounds[handle];
         // Only a fully open panel whose rectangle reaches all four screen edges counts.
         if (b[0] != 0 && steps[handle] == OPEN_STEPS && b[1] <= 0 && b[2] <= 0 && b[1] + b[3] >= GameData.screenWidth
               && b[2] + b[4] >= GameData.screenHeight) {
            return true;
         }
      }
      return false;
   }

   public static byte[] readFlags() {
      return flags;
   }

   // The cinema mode of scenes (0 at a scene's start, 3 at its end, 1 and 2 from director
   // tracks); below 3 drawFront draws the scene's bars at the top and bottom
   public static void setMode(int newMode) {
      mode = newMode;
   }

   /** The bodies of the panels, as far open as they are. */
   public static void drawBack(Graphics g) {
      for (int handle = 0; handle < COUNT; handle++) {
         if (bounds[handle][0] != 0) {
            int[] r = rect(handle, steps[handle]);
            GameUtils.fillAlpha(g, r[0], r[1], r[2], r[3], colors[handle]);
         }
      }
   }

   /** The frames of the panels, as far open as they are, and a scene's bars. */
   public static void drawFront(Graphics g) {
      if (mode < 3) {
         g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
         g.setColor(0);
         // Draws 24-pixel bars at the top and bottom.
         g.fillRect(0, 0, GameData.screenWidth, 24);
         g.fillRect(0, GameData.screenHeight - 24, GameData.screenWidth, 24);
      }
      for (int handle = 0; handle < COUNT; handle++) {
         if (bounds[handle][0] != 0) {
            drawFrame(g, rect(handle, steps[handle]));
         }
      }
   }

   /** Whole panels, body and frame, on screens that don't open them step by step. */
   public static void drawFrames(Graphics g) {
      for (int handle = 0; handle < COUNT; handle++) {
         if (bounds[handle][0] != 0) {
            int[] r = rect(handle, OPEN_STEPS);
            GameUtils.fillAlpha(g, r[0], r[1], r[2], r[3], colors[handle]);
            drawFrame(g, r);
         }
      }
   }

   private static int[] rect(int handle, int step) {
      short[] b = bounds[handle];
      // The panel is scaled about its centre: 100 wide at x 10, at step 2 of 4, gives 50 wide at x
      // 35. The shake offset moves every panel.
      int w = b[3] * step / OPEN_STEPS;
      int h = b[4] * step / OPEN_STEPS;
      return new int[]{b[1] + (b[3] - w) / 2 + offsetX, b[2] + (b[4] - h) / 2 + offsetY, w, h};
   }

   // corners: borderImages 0 top left, 1 bottom left, 2 top right, 3 bottom right; edges: leftEdges
   // 0 left, 1 right, topEdges 0 top, 1 bottom
   private static void drawFrame(Graphics g, int[] r) {
      Image corner = CGame.borderImages[0];
      // Nothing is drawn at zero size or without a corner image.
      if (r[2] <= 0 || r[3] <= 0 || corner == null) {
         return;
      }
      int x = r[0];
      int y = r[1];
      int right = x + r[2];
      int bottom = y + r[3];
      int cw = corner.getWidth();
      int ch = corner.getHeight();
      // The clip keeps edge tiles within the panel and cuts the last one short.
      g.setClip(x, y, r[2], r[3]);
      Image top = CGame.topEdges[0];
      for (int ex = x + cw; ex < right - cw; ex += top.getWidth()) {
         g.drawImage(top, ex, y, Graphics.TOP | Graphics.LEFT);
         g.drawImage(CGame.topEdges[1], ex, bottom, Graphics.BOTTOM | Graphics.LEFT);
      }
      Image left = CGame.leftEdges[0];
      for (int ey = y + ch; ey < bottom - ch; ey += left.getHeight()) {
         g.drawImage(left, x, ey, Graphics.TOP | Graphics.LEFT);
         g.drawImage(CGame.leftEdges[1], right, ey, Graphics.TOP | Graphics.RIGHT);
      }
      // Corners go last, over the ends of the edge tiles.
      g.drawImage(corner, x, y, Graphics.TOP | Graphics.LEFT);
      g.drawImage(CGame.borderImages[1], x, bottom, Graphics.BOTTOM | Graphics.LEFT);
      g.drawImage(CGame.borderImages[2], right, y, Graphics.TOP | Graphics.RIGHT);
      g.drawImage(CGame.borderImages[3], right, bottom, Graphics.BOTTOM | Graphics.RIGHT);
      // Restores the whole-screen clip for later drawing.
      g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
   }
}
