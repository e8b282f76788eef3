package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.TileMap;

public class TileMapTest {
   @Test
   public void levelZeroCellsHoldTheirCollisionKinds() throws Exception {
      GameRunner.setUp();
      TileMap map = new TileMap();
      map.load(0, "/bin/map.bin");
      assertEquals(1600, map.pixelWidth);
      assertEquals(320, map.pixelHeight);
      // floor, a one-way platform, open air, the left wall; outside the map nothing blocks
      int[][] cells = {{10, 17, 10}, {24, 13, 17}, {10, 10, 0}, {0, 5, 10}, {-1, 5, 0},
            {10, 20, 0}};
      for (int[] cell : cells) {
         assertEquals("cell " + cell[0] + "," + cell[1], cell[2], map.tileAt(cell[0], cell[1]));
      }
   }
}
