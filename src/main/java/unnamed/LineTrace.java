package unnamed;

import java.util.Vector;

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
      if (lines.size() >= LIMIT) {
         lines.removeElementAt(0);
      }
      lines.addElement(new int[]{color, x0, y0, x1, y1});
   }
}
