package unnamed;

import game.CGame;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: an image cut into modules (rectangles). Record, big-endian: s2 M; M times {s2 x,
 * s2 y, s2 w, s2 h}; s4 L; L bytes of PNG. Animation packs and map tile sheets hold such records.
 */
public class SpriteFrame {
   public Image image;
   // x, y, w, h of each module
   public short[] modules;

   public static SpriteFrame read(DataInputStream in) throws IOException {
      SpriteFrame frame = new SpriteFrame();
      // Each module takes four shorts (x, y, w, h), so module i starts at index 4i. For example, a
      // count of 3 gives a 12-short array.
      frame.modules = new short[in.readShort() * 4];
      for (int i = 0; i < frame.modules.length; i++) {
         frame.modules[i] = in.readShort();
      }
      // The s4 length is followed by exactly that many PNG bytes. readFully consumes all of them,
      // so the next record in the stream starts right after.
      byte[] png = new byte[in.readInt()];
      in.readFully(png);
      frame.image = Image.createImage(png, 0, png.length);
      return frame;
   }

   /**
    * A linked sheet (another suit of the same frame) is cut like the frame it stands for, so it
    * takes that frame's modules; its own image stays. The argument is the override's low byte,
    * which nothing in the sheets uses.
    */
   public void copyFrom(SpriteFrame source, int unused) {
      if (source != this && source != null) {
         // This shares the array rather than copying it, so both frames read the same modules from
         // then on.
         this.modules = source.modules;
      }
   }

   public int getModuleWidth(int module) {
      return this.modules[module * 4 + 2];
   }

   public int getModuleHeight(int module) {
      return this.modules[module * 4 + 3];
   }

   public void drawModule(Graphics g, int module, int x, int y, int anchor, int transform) {
      int at = module * 4;
      // Module 2 reads shorts 8 to 11.
      CGame.regionRenderer.drawRegion(g, this.image, this.modules[at], this.modules[at + 1], this.modules[at + 2],
            this.modules[at + 3], x, y, anchor, transform);
   }

   public void release() {
      // Only the image is dropped; the modules stay.
      this.image = null;
   }
}
