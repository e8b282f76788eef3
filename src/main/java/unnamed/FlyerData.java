/*
 * Parses the packed resource /bin/flyer.bin into static short tables in a single pass of load,
 * which must run before any field is read. The file holds five sections back to back. Nothing
 * marks where a section ends, so load reads them strictly in file order. Four sections are kept in
 * static fields. The third is parsed and dropped so that the two sections after it start at the
 * right offset. Each section begins with a big-endian short group count, then per group an inner
 * count and that many records.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import game.GameUtils;

/**
 * 读取 /bin/flyer.bin 中的数据
 */
public final class FlyerData {

  /**
   * 每项4个短整型的数据组
   */
  static short[][][] quads;

  /**
   * 每项14个短整型的数据组
   */
  static short[][][] sprites;

  /**
   * 每项3个短整型的数据组
   */
  static short[][][] triples;

  /**
   * 按字节读取的数据
   */
  static short[][] pathBytes;

  /**
   * Any read failure is caught and printed. Fields assigned before the failure keep their new
   * tables, and later ones keep their earlier value, which is null on a first load.
   */
  public static void load() {
    try {
      InputStream stream = GameUtils.openResource("/bin/flyer.bin");
      DataInputStream inputStream = new DataInputStream(stream);
      quads = readQuads(inputStream);
      sprites = readSprites(inputStream);
      readBoxes(inputStream);
      pathBytes = readPathBytes(inputStream);
      triples = readTriples(inputStream);
      inputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each entry's stored length counts pairs, so a stored 3 reads 6 signed bytes. Each byte is
   * widened to a short, so values stay in -128 to 127. An entry with stored length 0 is left null
   * in the result, because the assignment sits inside the byte loop.
   */
  private static short[][] readPathBytes(DataInputStream stream) throws IOException {
    short count = stream.readShort();
    short[][] res = new short[count][];

    for (int i = 0; i < count; i++) {
      int len = stream.readShort() << 1;
      short[] arr = new short[len];

      for (int j = 0; j < len; j++) {
        arr[j] = stream.readByte();
        res[i] = arr;
      }
    }

    return res;
  }

  /**
   * Reads groups of 4-short records. A group with inner count 0 becomes an empty array, and a
   * negative count throws NegativeArraySizeException, which ends load.
   */
  private static short[][][] readQuads(DataInputStream stream) throws IOException {
    short count = stream.readShort();
    short[][][] res = new short[count][][];
    for (int i = 0; i < count; i++) {
      short count2 = stream.readShort();
      short[][] arr = new short[count2][];
      for (int j = 0; j < count2; j++) {
        short[] shorts = new short[4];
        shorts[0] = stream.readShort();
        shorts[1] = stream.readShort();
        shorts[2] = stream.readShort();
        shorts[3] = stream.readShort();
        arr[j] = shorts;
      }
      res[i] = arr;
    }
    return res;
  }

  /**
   * Records are 14 shorts read in order, and only element 4 is adjusted after reading.
   */
  private static short[][][] readSprites(DataInputStream stream) throws IOException {
    short count = stream.readShort();
    short[][][] res = new short[count][][];

    for (int i = 0; i < count; i++) {
      short count2 = stream.readShort();
      short[][] arr = new short[count2][];

      for (int k = 0; k < count2; k++) {
        short[] shorts = new short[14];
        shorts[0] = stream.readShort();
        shorts[1] = stream.readShort();
        shorts[2] = stream.readShort();
        shorts[3] = stream.readShort();
        shorts[4] = stream.readShort();
        // A negative element 4 gets 360 added, so a stored -90 is kept as 270.
        if (shorts[4] < 0) {
          shorts[4] += 360;
        }

        shorts[5] = stream.readShort();
        shorts[6] = stream.readShort();
        shorts[7] = stream.readShort();
        shorts[8] = stream.readShort();
        shorts[9] = stream.readShort();
        shorts[10] = stream.readShort();
        shorts[11] = stream.readShort();
        shorts[12] = stream.readShort();
        shorts[13] = stream.readShort();

        arr[k] = shorts;
      }

      res[i] = arr;
    }

    return res;
  }

  /**
   * Same group layout as readQuads, with 5-short records.
   */
  private static short[][][] readBoxes(DataInputStream stream) throws IOException {
    short count = stream.readShort();
    short[][][] res = new short[count][][];
    for (int i = 0; i < count; i++) {
      short count2 = stream.readShort();
      short[][] arr = new short[count2][];
      for (int j = 0; j < count2; j++) {
        short[] shorts = new short[5];
        shorts[0] = stream.readShort();
        shorts[1] = stream.readShort();
        shorts[2] = stream.readShort();
        shorts[3] = stream.readShort();
        shorts[4] = stream.readShort();
        arr[j] = shorts;
      }
      res[i] = arr;
    }
    return res;
  }

  /**
   * Same group layout as readQuads, with 3-short records.
   */
  private static short[][][] readTriples(DataInputStream stream) throws IOException {
    short count = stream.readShort();
    short[][][] res = new short[count][][];
    for (int i = 0; i < count; i++) {
      short count2 = stream.readShort();
      short[][] arr = new short[count2][];
      for (int j = 0; j < count2; j++) {
        System.out.println("");
        short[] shorts = new short[3];
        shorts[0] = stream.readShort();
        shorts[1] = stream.readShort();
        shorts[2] = stream.readShort();
        arr[j] = shorts;
      }
      res[i] = arr;
    }
    return res;
  }

  public FlyerData() {
  }
}
