/*
 * Singleton RegionRenderer that draws an image sub-region via MIDP drawRegion, mapping an
 * orientation index 0..7 through rotationMap and trimming the source rectangle to the image first.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.RegionRenderer;
import unnamed.TileMapRenderer;

public final class RegionDrawer implements RegionRenderer {

    private static RegionRenderer instance = null;

    // Maps orientation indices to MIDP transform values.
    private static int[] rotationMap = {0, 6, 3, 5, 2, 1, 7, 4};

    static {
        int[] nokiaTransforms = {0, 90, 180, 270, 8192, 16384, 8282, 8462};
    }

    private RegionDrawer() {
    }

    public static RegionRenderer getInstance() {
        if (RegionDrawer.instance == null) {
            RegionDrawer.instance = new RegionDrawer();
        }
        return RegionDrawer.instance;
    }

    @Override
    public final void drawRegion(Graphics graphics, Image image, int x, int y,
            int width, int height, int destX, int destY, int anchor, int transformIndex) {
        int transform = rotationMap[transformIndex];

        // Negative source offsets move to 0 without shrinking width or height.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }

        // Trims the region to end at the image edge; e.g. image width 100, x 90, width 20 gives
        // width 10.
        if (width + x > image.getWidth()) {
            width -= width + x - image.getWidth();
        }
        if (height + y > image.getHeight()) {
            height -= height + y - image.getHeight();
        }

        // The clip becomes the whole TileMapRenderer buffer, replacing any clip the caller set.
        graphics.setClip(0, 0, TileMapRenderer.bufferWidth,
                TileMapRenderer.bufferHeight);

        graphics.drawRegion(image, x, y, width, height, transform, destX,
                destY, anchor);
    }

}
