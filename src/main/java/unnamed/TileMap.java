package unnamed;

import game.GameUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The map of a level in 16-pixel tiles: a terrain and a decor layer of tile codes (-1 empty) that
 * TileMapRenderer draws, and a collision layer (tiles) whose low 6 bits are the tile kind (10 and
 * up block) and whose bit 7 mirrors a slope.
 * <p>
 * /bin/map.bin, big-endian: s2 N; (N+1) x s4 offset of level i's record from the start of the
 * file. Level record: s2 columns; s2 rows; u1 layerCount (0 terrain, 1 decor); columns*rows bytes
 * terrainLayer, decorLayer and tiles, each row by row; s2 n, 2n bytes terrainTiles (code to frame,
 * transform 0-7); s2 m, 2m bytes terrainFrames (frame to sheet, module); the same two for decor;
 * s2 S, S SpriteFrame records: tileSheets (16x16 modules).
 */
public class TileMap {
   // CGame.releaseLevel clears it; the map keeps nothing in it (its sheets are in tileSheets)
   public static Object cache;
   public static SpriteFrame[] tileSheets;
   public static int tileWidth = 16;
   public static int tileHeight = 16;
   // the raw collision byte of the last tileAt
   public static int slopeFlags;
   private static TileMap instance;
   public int columns;
   public int rows;
   public int layerCount;
   public int pixelWidth;
   public int pixelHeight;
   public byte[] terrainLayer;
   public byte[] decorLayer;
   public byte[] tiles;
   // per tile code: frame index, transform
   public byte[] terrainTiles;
   public byte[] decorTiles;
   // per frame: sheet, module
   public byte[] terrainFrames;
   public byte[] decorFrames;
   private byte[] savedTiles;

   public static TileMap getInstance() {
      if (instance == null) {
         instance = new TileMap();
      }
      return instance;
   }

   private static byte[] readBytes(DataInputStream in, int length) throws IOException {
      byte[] bytes = new byte[length];
      in.readFully(bytes);
      return bytes;
   }

   public void load(int levelId, String path) {
      try {
         DataInputStream in = new DataInputStream(GameUtils.openResource(path));
         // There is one more offset than the count N. With N = 2, three offsets are read.
         int[] offsets = new int[in.readShort() + 1];
         for (int i = 0; i < offsets.length; i++) {
            offsets[i] = in.readInt();
         }
         // Offsets count from the start of the file, and the header already read is 2 bytes plus 4
         // per offset. For example, with 3 offsets (14 bytes) and a level at 100, this skips 86
         // bytes.
         readBytes(in, offsets[levelId] - 2 - 4 * offsets.length);
         this.columns = in.readShort();
         this.rows = in.readShort();
         // readByte is signed.
         this.layerCount = in.readByte();
         // Each layer is columns*rows bytes; cell (col, row) is at row*columns+col.
         this.terrainLayer = readBytes(in, this.columns * this.rows);
         this.decorLayer = readBytes(in, this.columns * this.rows);
         this.tiles = readBytes(in, this.columns * this.rows);
         // Each table holds two bytes per entry, so a count of 5 reads 10 bytes.
         this.terrainTiles = readBytes(in, in.readShort() * 2);
         this.terrainFrames = readBytes(in, in.readShort() * 2);
         this.decorTiles = readBytes(in, in.readShort() * 2);
         this.decorFrames = readBytes(in, in.readShort() * 2);
         // The sheets are static, so each load replaces those of the previous map for every user.
         tileSheets = new SpriteFrame[in.readShort()];
         for (int i = 0; i < tileSheets.length; i++) {
            tileSheets[i] = SpriteFrame.read(in);
         }
         // For example, 20 columns gives 320 pixels.
         this.pixelWidth = this.columns * tileWidth;
         this.pixelHeight = this.rows * tileHeight;
         in.close();
      } catch (Exception e) {
         // Any read failure is printed and not rethrown. Fields set before the failure keep their
         // new values and the rest keep their old ones.
         e.printStackTrace();
      }
   }

   public void release(boolean full) {
      this.terrainLayer = null;
      this.decorLayer = null;
      this.tiles = null;
      this.savedTiles = null;
      if (full) {
         // Without full, the static sheets outlive the layers.
         tileSheets = null;
      }
   }

   /** Layer 0 terrain, 1 decor, 2 collision. */
   public void setTile(int layer, int col, int row, int tile) {
      byte[] cells = layer == 0 ? this.terrainLayer : layer == 1 ? this.decorLayer : this.tiles;
      // Unlike tileAt, there is no range check: col must be 0 to columns-1 and row 0 to rows-1.
      cells[row * this.columns + col] = (byte) tile;
   }

   /** The tile kind at a cell; outside the map, 0 (empty). */
   public int tileAt(int col, int row) {
      if (col < 0 || row < 0 || col >= this.columns || row >= this.rows) {
         slopeFlags = 0;
         return 0;
      }
      // & 255 makes the byte unsigned so bit 7 stays in slopeFlags. For example, byte 0x8A gives
      // 138, kind 10.
      slopeFlags = this.tiles[row * this.columns + col] & 255;
      return slopeFlags & 63;
   }

   /**
    * Sets the kind of every cell under a rectangle (pixels: left, top, right, bottom), keeping the
    * old kinds (save true), or puts the kept kinds back (save false).
    */
   public void markArea(short[] rect, int kind, boolean save) {
      if (this.savedTiles == null) {
         // The array is made once and starts all zero. Restoring a cell that was never saved
         // writes 0.
         this.savedTiles = new byte[this.tiles.length];
      }
      // Pixels map to cells by integer division, both bounds inclusive. For example, left 20 and
      // right 40 cover columns 1 and 2. The lower bounds are clamped to 0 and the upper bounds
      // clipped to the map.
      for (int row = Math.max(rect[1] / tileHeight, 0); row <= rect[3] / tileHeight && row < this.rows; row++) {
         for (int col = Math.max(rect[0] / tileWidth, 0); col <= rect[2] / tileWidth && col < this.columns; col++) {
            int at = row * this.columns + col;
            if (save) {
               // A second save over the same cells before a restore replaces the kept kind with
               // the marked one.
               this.savedTiles[at] = this.tiles[at];
               this.tiles[at] = (byte) kind;
            } else {
               this.tiles[at] = this.savedTiles[at];
            }
         }
      }
   }
}
