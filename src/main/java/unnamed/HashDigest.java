/*
 * Computes an MD5 digest from 4-byte words. processBlock packs each word little-endian into a
 * 16-word buffer and runs compress whenever the buffer fills. processLength puts the 64-bit bit
 * count into the last two words. doFinal calls the inherited finish, writes the four state words
 * out as 16 bytes and resets. State and buffer belong to the instance, so one object handles one
 * message at a time and is reusable after doFinal or reset.
 */
package unnamed;

/**
 * MD5 message digest (RFC 1321) on top of BlockDigest, which hands it the
 * input one 4-byte word at a time.
 */
public final class HashDigest extends BlockDigest {
  private static final int[] SINE = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
    0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
    0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
    0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
    0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
    0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
    0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
    0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
    0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
  };

  /** Rotation amounts, four per round. */
  private static final int[] SHIFT = {
    7, 12, 17, 22,  5, 9, 14, 20,  4, 11, 16, 23,  6, 10, 15, 21
  };

  private int[] state = new int[4];
  private int[] words = new int[16];
  private int wordCount;

  public HashDigest() {
    reset();
  }

  public static int getDigestSize() {
    return 16;
  }

  public final void update(byte[] data, int offset, int length) {
    updateBytes(data, offset, length);
  }

  /** Finishes the digest, writes its 16 bytes to out at offset and
      resets for the next use. */
  public final int doFinal(byte[] out, int offset) {
    finish();
    for (int i = 0; i < 16; i++) {
      // Output is little-endian: byte i is byte (i & 3) of word i >> 2. For example, i = 5 takes
      // state[1] shifted right 8, which is its second-lowest byte.
      out[offset + i] = (byte) (state[i >> 2] >>> ((i & 3) << 3));
    }
    reset();
    return 16;
  }

  public void reset() {
    super.reset();
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
    wordCount = 0;
    for (int i = 0; i < 16; i++) {
      words[i] = 0;
    }
  }

  /** Takes one little-endian word. */
  public void processBlock(byte[] bytes, int offset) {
    words[wordCount++] = (bytes[offset] & 0xff)
        | ((bytes[offset + 1] & 0xff) << 8)
        | ((bytes[offset + 2] & 0xff) << 16)
        | ((bytes[offset + 3] & 0xff) << 24);
    if (wordCount == 16) {
      compress();
    }
  }

  public void processLength(long lenbits) {
    // The length needs words 14 and 15. With 15 words already buffered there is no room, so that
    // block is compressed first and the length goes into a fresh zeroed block.
    if (wordCount > 14) {
      compress();
    }
    words[14] = (int) lenbits;
    words[15] = (int) (lenbits >>> 32);
  }

  /** Runs the 64 steps on the 16 buffered words. */
  public void compress() {
    int a = state[0];
    int b = state[1];
    int c = state[2];
    int d = state[3];

    // Each group of 16 steps has its own mixing function f and word order g. For example, i = 17
    // is in the second group, so g = (5*17+1) & 15 = 6.
    for (int i = 0; i < 64; i++) {
      int f;
      int g;
      switch (i >> 4) {
        case 0:
          f = (b & c) | (~b & d);
          g = i;
          break;
        case 1:
          f = (d & b) | (~d & c);
          g = (5 * i + 1) & 15;
          break;
        case 2:
          f = b ^ c ^ d;
          g = (3 * i + 5) & 15;
          break;
        default:
          f = c ^ (b | ~d);
          g = (7 * i) & 15;
          break;
      }
      int sum = a + f + SINE[i] + words[g];
      // Takes the shift from the four that belong to the current group: i = 17 gives index (1 <<
      // 2) | 1 = 5, which is shift 9.
      int s = SHIFT[((i >> 4) << 2) | (i & 3)];
      a = d;
      d = c;
      c = b;
      b = b + ((sum << s) | (sum >>> (32 - s)));
    }

    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;

    // Clearing the buffer here means a partly filled final block reads zero in every word it never
    // wrote.
    wordCount = 0;
    for (int i = 0; i < 16; i++) {
      words[i] = 0;
    }
  }
}
