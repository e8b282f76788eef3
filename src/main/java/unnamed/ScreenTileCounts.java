/*
 * Gives the screen width and height in whole 16-pixel tiles, dropping any remainder.
 */
package unnamed;

public interface ScreenTileCounts {
   int screenTilesX = GameData.screenWidth >> 4;
	 int screenTilesY = GameData.screenHeight >> 4;
}
