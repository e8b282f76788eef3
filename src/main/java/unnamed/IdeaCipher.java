/*
 * Implements IDEA block decryption of hex text with a 16-byte key from setKey, which has to be
 * called before decrypt. decrypt turns the hex into bytes and hands them to cryptBlocks.
 * cryptBlocks pads key and message, expands the key into 52 subkeys with expandKey, and inverts
 * them into the decryption schedule. It then runs eight rounds plus an output transform on each
 * 8-byte block. mulMod and mulInverse work modulo 65537, where 0 stands for 65536, and the short
 * helpers read and write big-endian 16-bit words.
 */
package unnamed;

/**
 * IDEA 加密方法
 */
public final class IdeaCipher {
  private byte[] key;

  /**
   * Returns the inverse modulo 65537 using the extended Euclidean algorithm. 0 and 1 are returned
   * unchanged, since each is its own inverse (65536 squared is 1 modulo 65537).
   */
  private static int mulInverse(int x) {
    if (x >= 2) {
      int t1 = 65537 / x;
      int y2 = 65537 % x;
      int p3 = x;
      int t0 = 1;
      while (y2 != 1) {
        int q = p3 / y2;
        p3 %= y2;
        t0 = q * t1 + t0 & 65535;
        if (p3 == 1) {
          return t0;
        }
        q = y2 / p3;
        y2 %= p3;
        t1 = t1 + q * t0 & 65535;
      }
      return 1 - t1 & 65535;
    }
    return x;
  }

  /**
   * Multiplies modulo 65537 by subtracting the high half of the product from the low half. For
   * example, 65535*2 is 0x1FFFE: low 65534 minus high 1 gives 65533. A zero operand stands for
   * 65536, so the result is 65537 minus the other operand.
   */
  private static int mulMod(int a, int b) {
    int q;
    if (a == 0) {
      q = 65537 - b;
    } else if (b == 0) {
      q = 65537 - a;
    } else {
      int p = a * b;
      int low = p & 65535;
      int q2 = p >>> 16;
      q = (low < q2 ? 1 : 0) + (low - q2);
    }

    return q & 65535;
  }

  private static int readUnsignedShort(byte[] buf, int offset) {
    return (buf[offset] << 8 & 65280) + (buf[offset + 1] & 255);
  }

  private static void writeUnsignedShort(int v, byte[] buf, int offset) {
    buf[offset] = (byte) (v >>> 8);
    buf[offset + 1] = (byte) v;
  }

  /**
   * Each pair of ASCII hex digits becomes one byte, so "ff" yields -1. An odd length is rejected,
   * and a non-hex pair throws NumberFormatException.
   */
  private static byte[] hexToBytes(byte[] byteArray) {
    if (byteArray.length % 2 != 0) {
      throw new IllegalArgumentException("Length Not Double Num");
    }

    byte[] result = new byte[byteArray.length / 2];
    int temp = 0;

    for (int i = 0; i < byteArray.length; i += 2) {
      String hexString = new String(byteArray, i, 2);
      temp = Integer.parseInt(hexString, 16);

      result[i / 2] = (byte) temp;
    }

    return result;
  }

  /**
   * 数据填充
   * 
   * @param data      填充对象
   * @param blockSize 对齐的长度
   * @return 填充的数据
   */
  private static byte[] padToMultiple(byte[] data, int blockSize) {
    // Always adds between 1 and blockSize bytes, each holding the pad count. For example, 5 bytes
    // at block 8 gain three 3s, and 16 bytes at block 16 gain a whole block of 16s.
    int j = data.length;
    int padding = blockSize - j % blockSize;
    int k = j + padding;
    byte[] padded = new byte[k];
    System.arraycopy(data, 0, padded, 0, j);
    for (int i = j; i < k; i++) {
      padded[i] = (byte) padding;
    }

    return padded;
  }

  /**
   * The key is padded to 32 bytes, and only its first 16 are used. The message grows to the next
   * multiple of 8, gaining a full extra block when it is already aligned.
   */
  private byte[] cryptBlocks(byte[] key, byte[] message, boolean enc) {
    key = padToMultiple(key, 16);
    message = padToMultiple(message, 8);
    int num = message.length;
    int count = num / 8;
    byte[] result = new byte[num];

    for (int i = 0; i < count; i++) {
      byte[] ek = new byte[16];
      byte[] bm = new byte[8];

      System.arraycopy(key, 0, ek, 0, 16);
      System.arraycopy(message, i << 3, bm, 0, 8);

      byte[] block = new byte[8];
      int[] ik = expandKey(ek);
      // 由加密子密钥倒序推导解密子密钥
      int[] dk = new int[52];
      int z1 = mulInverse(ik[0]);
      int z2 = 0 - ik[1] & 65535;
      int z3 = 0 - ik[2] & 65535;
      int p = 4;
      dk[51] = mulInverse(ik[3]);
      dk[50] = z3;
      dk[49] = z2;
      int k = 48;
      dk[k] = z1;

      for (int round = 1; round < 8; round++) {
        int kr1 = ik[p++];
        int kr2 = ik[p++];
        k--;
        dk[k] = kr2;
        k--;
        dk[k] = kr1;
        int z5 = mulInverse(ik[p++]);
        int z6 = 0 - ik[p++] & 65535;
        int z7 = 0 - ik[p++] & 65535;
        int z8 = mulInverse(ik[p++]);

        // In the seven middle rounds the two additive keys are stored swapped, z7 before z6, to
        // match the y2/y3 swap inside each round. The first and last groups keep their order.
        k--;
        dk[k] = z8;
        k--;
        dk[k] = z6;
        k--;
        dk[k] = z7;
        k--;
        dk[k] = z5;
      }

      int kr3 = ik[p++];
      int kr4 = ik[p++];

      k--;
      dk[k] = kr4;
      k--;
      dk[k] = kr3;

      int z9 = mulInverse(ik[p++]);
      int z10 = 0 - ik[p++] & 65535;
      int z11 = 0 - ik[p++] & 65535;
      int z12 = mulInverse(ik[p]);

      k--;
      dk[k] = z12;
      k--;
      dk[k] = z11;
      k--;
      dk[k] = z10;
      k--;
      dk[k] = z9;

      int p11 = 0;
      int y1 = readUnsignedShort(bm, 0);
      int y2 = readUnsignedShort(bm, 2);
      int y3 = readUnsignedShort(bm, 4);
      int y4 = readUnsignedShort(bm, 6);

      // Each round applies four keys to the words, then the two-key multiply-add step. y2 and y3
      // leave every round swapped.
      for (int round = 0; round < 8; round++) {
        int s1 = mulMod(y1, dk[p11++]);
        int s2 = y2 + dk[p11++] & 65535;
        int s3 = y3 + dk[p11++] & 65535;
        int s4 = mulMod(y4, dk[p11++]);

        int m0 = mulMod(s3 ^ s1, dk[p11++]);
        int m1 = mulMod((s2 ^ s4) + m0 & 65535, dk[p11++]);

        int n1 = m0 + m1 & 65535;

        y1 = s1 ^ m1;
        y4 = s4 ^ n1;
        y2 = m1 ^ s3;
        y3 = n1 ^ s2;
      }

      // The output transform writes y3 before y2, which cancels the swap from the final round.
      writeUnsignedShort(mulMod(y1, dk[p11++]), block, 0);
      writeUnsignedShort(dk[p11++] + y3, block, 2);
      writeUnsignedShort(dk[p11++] + y2, block, 4);
      writeUnsignedShort(mulMod(y4, dk[p11]), block, 6);

      System.arraycopy(block, 0, result, i << 3, 8);
    }
    return result;
  }

  /**
   * Each group of eight subkeys is the key rotated left 25 bits from the previous group. Every new
   * word takes the low 7 bits of one earlier word and the high 9 bits of the next. For example,
   * subkeys[8] joins subkeys[1] and subkeys[2]. The i&7 tests pick earlier words correctly across
   * group boundaries.
   */
  private int[] expandKey(byte[] key) {
    int[] subkeys = new int[52];
    if (key.length < 16) {
      byte[] padded = new byte[16];
      System.arraycopy(key, 0, padded, padded.length - key.length, key.length);
      key = padded;
    }

    int i;
    for (i = 0; i < 8; i++) {
      subkeys[i] = readUnsignedShort(key, i << 1);
    }

    for (i = 8; i < 52; i++) {
      if ((i & 0x7) < 6) {
        subkeys[i] = (char) ((subkeys[i - 7] & 127) << 9 | subkeys[i - 6] >> 7);
      } else if ((i & 0x7) == 6) {
        subkeys[i] = (char) ((subkeys[i - 7] & 127) << 9 | subkeys[i - 14] >> 7);
      } else {
        subkeys[i] = (char) ((subkeys[i - 15] & 127) << 9 | subkeys[i - 14] >> 7);
      }
    }
    return subkeys;
  }

  /**
   * Any failure, including an unset key or a decoded text shorter than six characters, prints the
   * trace and returns the empty string.
   */
  public final String decrypt(String hex) {
    String result = "";
    try {
      String decoded = new String(cryptBlocks(key, hexToBytes(hex.getBytes()), false));
      result = decoded.substring(0, decoded.length() - 6);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Truncates or right-pads with '0' to 16 characters, so "abc" gains thirteen zeros. The bytes
   * use the platform charset, so non-ASCII text can give more than 16 bytes; cryptBlocks uses only
   * the first 16.
   */
  public final byte[] setKey(String keyText) {
    String padded;
    int length = keyText.length();
    if (length >= 16) {
      padded = keyText.substring(0, 16);
    } else {
      padded = keyText;
      for (int i = 0; i < 16 - length; i++) {
        padded = padded.concat("0");
      }

    }

    this.key = padded.getBytes();
    return this.key;
  }
}
