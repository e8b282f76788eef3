package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws a region of an image; transformIndex 0 to 7 is the SpriteFrame transform. */
public interface RegionRenderer {
   /**
    * x, y, width and height pick the part of the image; destX, destY and anchor place it.
    */
   void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int destX, int destY, int anchor,
         int transformIndex);
}
