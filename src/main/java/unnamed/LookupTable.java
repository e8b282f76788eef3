/*
 * Declares a single constant: a jagged table of 30 int rows, with lengths from 0 to 13, mixing -1
 * entries with non-negative values.
 */
package unnamed;

public interface LookupTable {
  /**
   * Rows 7, 8 and 27 are empty, so any index into them throws.
   */
  static final int[][] indexTable = { { 4, 5, 31 }, { 7, -1, -1 }, { 7, 8, -1 }, { 28, 29, -1, -1, -1, -1, -1, -1 },
      { 45 }, { 0, 3 }, { -1, 16, 17, -1, -1, -1, -1, -1, -1, 1, 19, 39, 37 }, new int[0], new int[0],
      { 9, 10, 11, 12, 0, 14, 13, 40, 40 }, { 18, -1 }, { -1, -1 }, { -1 }, { 29 }, { -1 }, { -1, -1 },
      { -1, -1, -1, -1 }, { -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { 9, -1, -1, 16 }, { -1, -1, -1, -1 },
      { -1 }, { -1 }, { 23, 26, 25, -1, 26, -1, -1, -1, 27, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1, -1 },
      new int[0], { 38 }, { 47, 48 } };
}
