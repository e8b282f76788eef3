package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Lines traced through the map (sight and shot lines), in world pixels with their colour. */
public final class LineTrace {
   public static final int LIMIT = 32;
   // each entry: colour, x0, y0, x1, y1
   public static Vector lines = new Vector();

   private LineTrace() {
   }

   // colour -1: nothing to show
   public static void record(int color, int x0, int y0, int x1, int y1) {
      if (color == -1) {
         return;
      }
      // At most 32 lines are kept, and the oldest goes first.
      if (lines.size() >= LIMIT) {
         lines.removeElementAt(0);
      }
      lines.addElement(new int[]{color, x0, y0, x1, y1});
   }

   /** Draws the lines traced since the last frame over the map, then forgets them. */
   public static void draw(Graphics g) {
      g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
      for (int i = 0; i < lines.size(); i++) {
         int[] line = (int[]) lines.elementAt(i);
         g.setColor(line[0]);
         // World to screen: the camera's view origin is subtracted.
         g.drawLine(line[1] - Camera.viewX, line[2] - Camera.viewY, line[3] - Camera.viewX, line[4] - Camera.viewY);
      }
      // Each line shows for one frame unless it is recorded again.
      lines.removeAllElements();
   }
}
