/*
 * Draws a tile map through an off-screen image that wraps in both directions. initBuffer creates
 * that image once. updateViewport paints only the tile rows and columns newly in view, or the
 * whole window when forced, and remembers the buffered range. paintView then copies the screen
 * window out in up to four pieces. In modes 2 and 4, loadLevel turns on a custom view: camera
 * positions are scaled to a per-level pixel size and the buffer holds terrain only. A tiled
 * background image is drawn, then decor goes straight on top through renderActors. All buffer and
 * cache state is static and shared.
 */
package unnamed;

import game.CGame;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapRenderer {
	 public static int bufferWidth;
   private static Graphics bufferGraphics;
	 public static Image backgroundImage;
	 private static short backgroundY;
	 private static boolean useCustomView;
   public static int bufferHeight;
   private static Image bufferImage;
	 public static int backgroundX;
	 /**
	  * These hold the tile range the buffer holds now. updateViewport compares the new range
	  * against it to find which strips to redraw.
	  */
	 private static int cachedLeft;
	 private static int cachedRight;
	 private static int cachedTop;
	 private static int cachedBottom;
   private static int mapWidthPx;
	 private static int mapHeightPx;
   /**
    * renderActors adds viewRangeX to its start row and viewRangeY to its start column.
    */
   private static int viewRangeX;
	 private static int viewRangeY;
	 private static byte LAYER_TERRAIN = 0;
   private static byte LAYER_DECOR = 1;
   private static byte LAYER_ACTOR = 2;
	 private static boolean useTileCache = true;
   /**
    * Stores width/height pairs: level i uses entries 2i and 2i+1, so level 0 gives 720 by 416.
    */
   private static short[] levelWidths = {720, 416, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320, 240, 320};
   /**
    * Gives the vertical anchor of the background image per level. paintView draws the image with
    * its bottom edge at this value, minus the camera offset.
    */
   private static short[] levelOffsets = {320, 320, 320, 320, 320, 320, 240, 240, 240, 320, 320, 320, 320, 320, 320};
   private static String[] levelMidlayerNames = {"midlayer0", "midlayer0", "midlayer0", "midlayer0", "midlayer0", "midlayer0", "midlayer1", "midlayer1", "midlayer1", "midlayer2", "midlayer2", "midlayer2", "midlayer3", "midlayer3", "midlayer3"};
   public TileMap map;

   public TileMapRenderer(TileMap map) {
      this.map = map;
   }

   // off-screen buffer rounded up to whole 16-pixel tiles plus a margin
   public static void initBuffer() {
      // The size always covers the screen plus at least one spare tile. Example: a 170-pixel width
      // gives (10+2)*16 = 192, and a 400 width gives 416. A height that is a multiple of 16 gets
      // 32 extra.
      if (GameData.screenWidth % 16 == 0) {
         bufferWidth = GameData.screenWidth + 16;
      } else {
         bufferWidth = (GameData.screenWidth / 16 + 2) << 4;
      }

      if (GameData.screenHeight % 16 == 0) {
         bufferHeight = GameData.screenHeight + 32;
      } else {
         bufferHeight = (GameData.screenHeight / 16 + 2) << 4;
      }

      // The image and its Graphics live for the rest of the run, and renderRegion draws into them.
      bufferGraphics = (bufferImage = Image.createImage(bufferWidth, bufferHeight)).getGraphics();
      viewRangeX = 15;
      viewRangeY = 25;
   }

   public static void loadLevel(int levelIndex) {
      // loadLevel must run before updateViewport and paintView, because it sets the view mode that
      // both read.
      if (!CGame.isMode((byte)2) && !CGame.isMode((byte)4)) {
         useCustomView = false;
         backgroundImage = null;
      } else {
         useCustomView = true;
         mapWidthPx = levelWidths[levelIndex * 2];
			 mapHeightPx = levelWidths[levelIndex * 2 + 1];
         // Levels beyond the name table keep whatever background image was loaded before.
         if (levelIndex < levelMidlayerNames.length) {
            backgroundImage = GameUtils.loadImage(levelMidlayerNames[levelIndex]);
         }

         backgroundY = levelOffsets[levelIndex];
      }
   }

   // draws the given tile range into the wrapping off-screen buffer
   private void renderRegion(int left, int top, int right, int bottom) {
      int code = 0;
      // The range is clamped to the map, so callers may pass tiles past either edge.
      if (left < 0) {
         left = 0;
      }

      if (top < 0) {
         top = 0;
      }

      if (right >= this.map.columns) {
         right = this.map.columns - 1;
      }

      if (bottom >= this.map.rows) {
         bottom = this.map.rows - 1;
      }

      // Tile row r lands at pixel row (16r) mod bufferHeight. Example: with bufferHeight 272, row
      // 20 goes to 320 % 272 = 48.
      int py = (top << 4) % bufferHeight;

      for(; top <= bottom; ++top) {
         int px = (left << 4) % bufferWidth;

         for(int tx = left; tx <= right; ++tx) {
            for(int layer = 0; layer < this.map.layerCount; ++layer) {
               int idx = this.map.columns * top + tx;
               if (layer == 0) {
                  code = this.map.terrainLayer[idx];
                  // Negative codes other than -1 are masked into 0-255, so -56 becomes 200. -1
                  // stays negative and means an empty cell.
                  if (code < -1) {
                     code &= 255;
                  }
               } else if (layer == LAYER_DECOR) {
                  code = this.map.decorLayer[idx];
                  if (code < -1) {
                     code &= 255;
                  }
               } else if (layer == LAYER_ACTOR) {
                  code = this.map.tileAt(tx, top);
               }

               if (code >= 0) {
                  if (layer == 0) {
                     // A failing lookup is printed and only that tile is skipped, so the rest of
                     // the region still renders.
                     try {
                        // There are two lookups here. The tile entry gives a frame index and a
                        // flip, and the frame entry gives the sheet and module id. Anchor 20 is
                        // TOP|LEFT.
                        int tileId = this.map.terrainTiles[code << 1] & 255;
                        byte flip = this.map.terrainTiles[(code << 1) + 1];
                        byte sheet = this.map.terrainFrames[tileId << 1];
                        tileId = this.map.terrainFrames[(tileId << 1) + 1] & 255;
                        TileMap.tileSheets[sheet].drawModule(bufferGraphics, tileId, px, py, 20, flip);
                     } catch (Exception ex) {
                        ex.printStackTrace();
                     }
                  } else if (layer == LAYER_DECOR && !useCustomView) {
                     int tileIndex = this.map.decorTiles[code << 1] & 255;
                     byte flip = this.map.decorTiles[(code << 1) + 1];
                     byte sheet = this.map.decorFrames[tileIndex << 1];
                     int tileId = this.map.decorFrames[(tileIndex << 1) + 1] & 255;
                     TileMap.tileSheets[sheet].drawModule(bufferGraphics, tileId, px, py, 20, flip);
                  }
               } else if (layer == 0) {
                  bufferGraphics.setColor(0);
                  bufferGraphics.setClip(px, py, 16, 16);
                  bufferGraphics.fillRect(px, py, 16, 16);
               }
            }

            // The column position wraps just as the row position does.
            px += 16;
            if (px >= bufferWidth) {
               px -= bufferWidth;
            }
         }

         py += 16;
         if (py >= bufferHeight) {
            py -= bufferHeight;
         }
      }

   }

   /**
    * Draws straight onto the given Graphics instead of the buffer, with offX and offY as the
    * sub-tile scroll. Terrain is drawn only outside the custom view, and decor always. Drawing
    * stops at the last map row and skips columns past the last map column.
    */
   private void renderActors(Graphics graphics, int tileX, int tileY, int offX, int offY) {
      int endRow = tileY + viewRangeX;
      int endCol = tileX + viewRangeY;

      for(int row = tileY; row <= endRow; ++row) {
         if (row >= 0) {
            if (row >= this.map.rows) {
               return;
            }

            for(int col = tileX; col <= endCol; ++col) {
               if (col >= 0) {
                  if (col >= this.map.columns) {
                     break;
                  }

                  int drawX = (col - tileX) * TileMap.tileWidth - offX;
                  int drawY = (row - tileY) * TileMap.tileHeight - offY;
                  // Any value other than -1 is masked to 0-255, so only -1 counts as empty.
                  int tileCode = this.map.terrainLayer[this.map.columns * row + col];
                  if (tileCode != -1) {
                     tileCode &= 255;
                  }

                  byte frame;
                  byte flip;
                  byte sheet;
                  byte tileId;
                  int pos;
                  if (!useCustomView && tileCode >= 0) {
                     frame = this.map.terrainTiles[tileCode << 1];
                     flip = this.map.terrainTiles[(tileCode << 1) + 1];
                     pos = frame << 1;
                     sheet = this.map.terrainFrames[pos];
                     tileId = this.map.terrainFrames[pos + 1];
                     TileMap.tileSheets[sheet].drawModule(graphics, tileId, drawX, drawY, 20, flip);
                  }

                  int layerCode = this.map.decorLayer[this.map.columns * row + col];
                  if (layerCode != -1) {
                     layerCode &= 255;
                  }

                  if (layerCode >= 0) {
                     int tileIndex = this.map.decorTiles[layerCode << 1] & 255;
                     flip = this.map.decorTiles[(layerCode << 1) + 1];
                     pos = tileIndex << 1;
                     sheet = this.map.decorFrames[pos];
                     int decorTileId = this.map.decorFrames[pos + 1] & 255;
                     TileMap.tileSheets[sheet].drawModule(graphics, decorTileId, drawX, drawY, 20, flip);
                  }
               }
            }
         }
      }

   }

   /**
    * The whole image is drawn shifted so that buffer point (srcX, srcY) lands at (destX, destY),
    * and the clip keeps only the width by height piece.
    */
   private static void blitBuffer(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.drawImage(bufferImage, destX - srcX, destY - srcY, 20);
   }

   // redraws only the tile rows and columns that scrolled into view
   public final void updateViewport(int x, int y, boolean force) {
      if (useCustomView) {
         // Maps the camera range onto the custom pixel size. Example: mapWidthPx 720, screen width
         // 400 and map.pixelWidth 1200 turn x 400 into 320*400/800 = 160.
         x = (mapWidthPx - GameData.screenWidth) * x / (this.map.pixelWidth - GameData.screenWidth);
         y = (mapHeightPx - GameData.screenHeight) * y / (this.map.pixelHeight - GameData.screenHeight);
      }

      int tileLeft = x / 16;
      // A 400-pixel width gives tileRight = tileLeft + 25. A 240 height gives tileBottom = tileTop
      // + 16.
      int tileRight = tileLeft + (GameData.screenWidth + 16 - 1) / 16;
      int tileTop = y / 16;
      int tileBottom = GameData.screenHeight / 16 + tileTop + 1;
      // A forced call draws the whole window and stores it as cached. The checks below then see no
      // change.
      if (force) {
         this.renderRegion(tileLeft, tileTop, tileRight, tileBottom);
         cachedLeft = tileLeft;
         cachedRight = tileRight;
         cachedTop = tileTop;
         cachedBottom = tileBottom;
      }

      if (cachedLeft != tileLeft || cachedRight != tileRight) {
         int start;
         int end;
         // Scrolling right draws columns cachedRight+1 to tileRight, and scrolling left draws
         // tileLeft to cachedLeft-1. Example: a cached range of 3-28 moving to 5-30 draws 29-30.
         if (cachedLeft < tileLeft) {
            start = cachedRight + 1;
            end = tileRight;
         } else {
            end = cachedLeft - 1;
            start = tileLeft;
         }

         // The horizontal pass runs first and updates cachedLeft and cachedRight. The row pass
         // below then spans the new column range, which includes the corner where both strips
         // meet.
         this.renderRegion(start, tileTop, end, tileBottom);
         cachedLeft = tileLeft;
         cachedRight = tileRight;
      }

      if (cachedTop != tileTop || cachedBottom != tileBottom) {
         int start;
         int end;
         if (cachedTop < tileTop) {
            start = cachedBottom + 1;
            end = tileBottom;
         } else {
            end = cachedTop - 1;
            start = tileTop;
         }

         this.renderRegion(tileLeft, start, tileRight, end);
         cachedTop = tileTop;
         cachedBottom = tileBottom;
      }

   }

   public final void paintView(Graphics graphics, int x, int y) {
      int wrapY = 0;
      int srcLeft;
      int srcRight;
      int scrollY;
      if (useCustomView) {
         int scrollX = (mapWidthPx - GameData.screenWidth) * x / (this.map.pixelWidth - GameData.screenWidth);
         scrollY = (mapHeightPx - GameData.screenHeight) * y / (this.map.pixelHeight - GameData.screenHeight);
         // srcLeft and srcRight are where the screen's left and right edges fall in the wrapping
         // buffer.
         srcLeft = scrollX % bufferWidth;
         srcRight = (scrollX + GameData.screenWidth) % bufferWidth;
      } else {
         srcLeft = x % bufferWidth;
         srcRight = (GameData.screenWidth + x) % bufferWidth;
         scrollY = y;
      }

      int top;
      if (useCustomView) {
         // At or beyond the last scroll position top is pinned and wrapY stays 0. The two-piece
         // branch then blits the full height, followed by an empty piece.
         if (scrollY >= mapHeightPx - GameData.screenHeight) {
            top = (mapHeightPx - GameData.screenHeight) % bufferHeight;
         } else {
            top = scrollY % bufferHeight;
            wrapY = (scrollY + GameData.screenHeight) % bufferHeight;
         }
      } else {
         top = scrollY % bufferHeight;
         wrapY = (scrollY + GameData.screenHeight) % bufferHeight;
      }

      // the buffer wraps around, so it is copied in up to four pieces
      if (!useTileCache) {
         short tileY = (short)(y / 16);
         short tileX = (short)(x / 16);
         byte offY = (byte)(y % 16);
         this.renderActors(graphics, tileX, tileY, (byte)(x % 16), offY);
      } else if (srcRight > srcLeft) {
         if (wrapY > top) {
            blitBuffer(graphics, 0, top, GameData.screenWidth, GameData.screenHeight, 0, 0);
         } else {
            blitBuffer(graphics, 0, top, GameData.screenWidth, GameData.screenHeight - wrapY, 0, 0);
            blitBuffer(graphics, 0, 0, GameData.screenWidth, wrapY, 0, 0 + GameData.screenHeight - wrapY);
         }
      } else if (wrapY > top) {
         blitBuffer(graphics, srcLeft, top, GameData.screenWidth - srcRight, GameData.screenHeight, 0, 0);
         blitBuffer(graphics, 0, top, srcRight, GameData.screenHeight, 0 + GameData.screenWidth - srcRight, 0);
      } else {
         // Both directions wrap, so the four corners of the buffer are placed separately. The same
         // width and height identities hold in each direction.
         blitBuffer(graphics, srcLeft, top, GameData.screenWidth - srcRight, GameData.screenHeight - wrapY, 0, 0);
         blitBuffer(graphics, srcLeft, 0, GameData.screenWidth - srcRight, wrapY, 0, 0 + GameData.screenHeight - wrapY);
         blitBuffer(graphics, 0, top, srcRight, GameData.screenHeight - wrapY, 0 + GameData.screenWidth - srcRight, 0);
         blitBuffer(graphics, 0, 0, srcRight, wrapY, 0 + GameData.screenWidth - srcRight, 0 + GameData.screenHeight - wrapY);
      }

      int bgOffset;
      // In mode 4 the background stays fixed vertically, while in mode 2 it follows Camera.viewY.
      // Copies are laid rightward from backgroundX with anchor 36 (BOTTOM|LEFT) and leftward with
      // anchor 40 (BOTTOM|RIGHT) until the 400-pixel clip is covered.
      if (CGame.isMode((byte)2) || CGame.isMode((byte)4)) {
         graphics.setClip(0, 0, 400, 240);
         if (CGame.isMode((byte)4)) {
            bgOffset = 0;
         } else {
            bgOffset = Camera.viewY;
         }

         int bgX;
         if (backgroundImage != null) {
            for(bgX = 0 + backgroundX; bgX <= 400; bgX += backgroundImage.getWidth()) {
               graphics.drawImage(backgroundImage, bgX, backgroundY - bgOffset, 36);
            }

            for(bgX = 0 + backgroundX; bgX >= 0; bgX -= backgroundImage.getWidth()) {
               graphics.drawImage(backgroundImage, bgX, backgroundY - bgOffset, 40);
            }
         }
      }

      // Decor is drawn over the background using the unscaled x and y. These tiles therefore
      // follow the camera directly, while the buffered terrain follows the scaled position.
      if (useCustomView) {
         bgOffset = (short)(y / 16);
         short tileX = (short)(x / 16);
         byte offY = (byte)(y % 16);
         this.renderActors(graphics, tileX, bgOffset, (byte)(x % 16), offY);
      }

   }
}
