package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.TileMap;

public class TileMapTest {
   // The play tests load level 0 and stand on its floor; only here are its edges read: the walls
   // block, and past them, above and below the map nothing does.
   @Test
   public void outsideTheMapNothingBlocks() throws Exception {
      GameRunner.setUp();
      TileMap map = new TileMap();
      map.load(0, "/bin/map.bin");
      // Each entry is x, y and the expected tile. Walls are at x 0 and 99 and at row 19; x -1 and
      // 100, row 20 and row -1 all give 0.
      int[][] cells = {{0, 5, 10}, {-1, 5, 0}, {99, 5, 10}, {100, 5, 0}, {10, 19, 10}, {10, 20, 0},
            {10, -1, 0}};
      for (int[] cell : cells) {
         assertEquals("cell " + cell[0] + "," + cell[1], cell[2], map.tileAt(cell[0], cell[1]));
      }
   }
}
