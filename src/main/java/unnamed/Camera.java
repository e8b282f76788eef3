package unnamed;

import game.CGame;

/**
 * Static camera state; update recomputes viewX/viewY toward a target derived from
 * centerX/centerY and mirrors the result into viewRect.
 */
public final class Camera {

    /** The actor the camera is viewing */
    public static Actor target;

    /** Whether the camera is bound to the limits set below */
    public static boolean bounded;

    /** The position of the view rectangle */
    public static int viewX, viewY;

    /** The coordinates of the center of the view */
    public static int centerX = GameData.screenWidth / 2, centerY = GameData.screenHeight / 2;

    /** The rectangle for the view */
    public static short viewRect[] = new short[4];

    /** The rectangle the view is kept inside while bounded */
    public static short limits[] = new short[4];

    public static void moveTo(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Without forceImmediateRedraw the view moves half of a clamped step per call, so it eases
     * toward the target over several frames.
     */
    public static void update(boolean forceImmediateRedraw) {
        int destViewX = 0, destViewY = 0;
        int maxJump = 30;

        // The target sits at a different horizontal offset depending on whether a key was last
        // pressed; with GameData.screenWidth 400 both branches subtract 133, then add 100 or
        // subtract 80.
        if (CGame.lastKey == -1) {
            destViewX = centerX + 100 - GameData.screenWidth / 3;
            destViewY = centerY - GameData.screenHeight / 2;
        } else {
            destViewX = centerX - 80 - GameData.screenWidth / 3;
            destViewY = centerY - GameData.screenHeight / 2;
        }
        int oldViewX = viewX;
        if (bounded) {
            // Ensure bounds stay within the limits
            if (destViewX < limits[0]) {
                destViewX = limits[0];
            }
            // Clamping uses limit minus view size minus one, so the right and bottom edges of the
            // view stay strictly inside the limit rectangle.
            if (destViewX >= limits[2] - GameData.screenWidth) {
                destViewX = limits[2] - GameData.screenWidth - 1;
            }

            if (destViewY < limits[1]) {
                destViewY = limits[1];
            }
            if (destViewY >= limits[3] - GameData.screenHeight) {
                destViewY = limits[3] - GameData.screenHeight - 1;
            }

            // Ensure camera never shows anything outside of the real map
            if (destViewX < 0) {
                destViewX = 0;
            }
            if (destViewX >= CGame.level.map.pixelWidth - GameData.screenWidth) {
                destViewX = CGame.level.map.pixelWidth - GameData.screenWidth - 1;
            }

            if (destViewY < 0) {
                destViewY = 0;
            }
            if (destViewY >= CGame.level.map.pixelHeight - GameData.screenHeight) {
                destViewY = CGame.level.map.pixelHeight - GameData.screenHeight - 1;
            }
        } else {
            // Ensure camera never shows anything outside of the real map
            if (destViewX < 0) {
                destViewX = 0;
            }
            if (destViewX >= CGame.level.map.pixelWidth - GameData.screenWidth) {
                destViewX = CGame.level.map.pixelWidth - GameData.screenWidth - 1;
            }

            if (destViewY < 0) {
                destViewY = 0;
            }
            if (destViewY >= CGame.level.map.pixelHeight - GameData.screenHeight) {
                destViewY = CGame.level.map.pixelHeight - GameData.screenHeight - 1;
            }
        }

        if (!forceImmediateRedraw) {
            int dx = (destViewX - viewX);
            int dy = (destViewY - viewY);

            // Clamp jump: the larger axis is limited to maxJump, the other is scaled to keep the direction
            int absDx = dx >= 0 ? dx : -dx;
            int absDy = dy >= 0 ? dy : -dy;
            int fixedDx, fixedDy;

            // When both axes are equal in size no clamping happens, so a diagonal move may exceed
            // maxJump.
            if (absDx > absDy) {
                if (absDx > maxJump) {
                    // Ratio in 8.8 fixed point: dx 60, dy 30 gives 128, and with fixedDx 30 the
                    // result is fixedDy 15.
                    fixedDy = (dy << 8) / dx;
                    fixedDx = (dx > 0) ? maxJump : -maxJump;
                    fixedDy = (fixedDx * fixedDy) >> 8;
                } else {
                    fixedDx = dx;
                    fixedDy = dy;
                }
            } else if (absDx < absDy) {
                if (absDy > maxJump) {
                    fixedDx = (dx << 8) / dy;
                    fixedDy = (dy > 0) ? maxJump : -maxJump;
                    fixedDx = (fixedDy * fixedDx) >> 8;
                } else {
                    fixedDx = dx;
                    fixedDy = dy;
                }
            } else {
                fixedDx = dx;
                fixedDy = dy;
            }
            // Halving truncates toward zero, so a remaining distance of 1 never closes.
            viewX += fixedDx / 2;
            viewY += fixedDy / 2;
        } else {
            viewX = destViewX;
            viewY = destViewY;
            centerX = viewX + GameData.screenWidth / 2;
            centerY = viewY + GameData.screenHeight / 2;
        }

        viewRect[0] = (short) viewX;
        viewRect[1] = (short) viewY;
        viewRect[2] = (short) (viewX + GameData.screenWidth);
        viewRect[3] = (short) (viewY + GameData.screenHeight);
        if (CGame.isMode((byte) 2)
                || CGame.isMode((byte) 4)) { // parallax ...
            // Moves of one pixel shift the background fully; larger moves shift it by half, so the
            // background scrolls slower than the view.
            TileMapRenderer.backgroundX += (Math.abs(oldViewX - viewX) < 2 ? (oldViewX - viewX) // Little jumps shouldn't affect the parallax much
                    : (oldViewX - viewX) / 2); // Never go to 0 so parallax is always going, Just slower.
            // The Java remainder keeps the sign, so backgroundX stays within plus or minus the
            // image width.
            TileMapRenderer.backgroundX %= TileMapRenderer.backgroundImage.getWidth();
        }
    }

    public Camera() {
    }
}
