/*
 * Computes a SHA-1 digest incrementally. update packs bytes big-endian into the first 16 schedule
 * words and runs processBlock at every 64th byte, which folds that block into the five state
 * words. digest pads the data, appends the length, reads the state out big-endian and resets the
 * object for reuse.
 */
package unnamed;

/**
 * SHA-1 message digest.
 */
public final class Sha1 {
  /**
   * Counts message bits, not bytes, because each processed byte adds 8.
   */
  public long byteCount;

  private int[] state = new int[5];

  private int[] schedule = new int[80];

  /**
   * Byte position in the current 64-byte block, from 0 to 63.
   */
  private int offset;

  private static final byte[] PAD_START = { (byte) 0x80 };

  private static final byte[] PAD_ZERO = new byte[1];

  public Sha1() {
    initState();
    clearWords();
  }

  public final void reset() {
    byteCount = 0;
    offset = 0;

    initState();
    clearWords();
  }

  public final void update(byte[] data) {
    processBytes(data, 0, data.length);
  }

  private void processBytes(byte in[], int inOffset, int length) {
    for (int i = inOffset; i < length; ++i) {
      // Four 8-bit left shifts per word push out the previous block's bytes, so schedule needs no
      // clearing between blocks.
      schedule[offset / 4] <<= 8;
      schedule[offset / 4] |= in[i] & 0xff;

      if (++offset % 64 == 0) {
        processBlock();
        offset = 0;
      }
      byteCount += 8;
    }
  }

  public final byte[] digest() {

    // The length is captured before padding, because the padding bytes also pass through
    // processBytes and add to byteCount.
    byte[] bytecount = new byte[8];
    bytecount[0] = (byte) ((byteCount >> 56) & 0xff);
    bytecount[1] = (byte) ((byteCount >> 48) & 0xff);
    bytecount[2] = (byte) ((byteCount >> 40) & 0xff);
    bytecount[3] = (byte) ((byteCount >> 32) & 0xff);
    bytecount[4] = (byte) ((byteCount >> 24) & 0xff);
    bytecount[5] = (byte) ((byteCount >> 16) & 0xff);
    bytecount[6] = (byte) ((byteCount >> 8) & 0xff);
    bytecount[7] = (byte) ((byteCount >> 0) & 0xff);

    processBytes(PAD_START, 0, 1);

    // Zeros are added until 8 bytes remain, so the length fills the block to 64 and triggers the
    // last processBlock. An empty input gives 0x80, 55 zeros and the length in one block; if 0x80
    // lands past 56, the zeros run into a new block.
    while (offset != 56) {
      processBytes(PAD_ZERO, 0, 1);
    }
    processBytes(bytecount, 0, 8);

    byte[] result = new byte[20];
    for (int i = 0; i < 20; i++) {
      // Takes each state word's top byte and then shifts the word up, emitting the most
      // significant byte first. This destroys the state, which reset restores.
      result[i] = (byte) (state[i / 4] >> 24);
      state[i / 4] <<= 8;
    }

    reset();
    return result;
  }

  private void initState() {
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
    state[4] = 0xc3d2e1f0;
  }

  private void clearWords() {
    for (int i = 0; i < schedule.length; i++) {
      schedule[i] = 0;
    }
  }

  private static int rotateLeft(int value, int bits) {
    int f = value << bits;
    int t = value >>> (32 - bits);
    return f | t;
  }

  private void processBlock() {

    // Words 16 to 79 are derived from the 16 loaded words; int arithmetic wraps modulo 2^32, as
    // the rounds require.
    for (int t = 16; t <= 79; ++t) {
      schedule[t] = rotateLeft(schedule[t - 3] ^ schedule[t - 8]
          ^ schedule[t - 14] ^ schedule[t - 16], 1);
    }

    int A = state[0];
    int B = state[1];
    int C = state[2];
    int D = state[3];
    int E = state[4];

    int temp;

    for (int t = 0; t <= 19; ++t) {
      temp = rotateLeft(A, 5) + ((B & C) | ((~B) & D)) + E + schedule[t]
          + 1518500249;
      E = D;
      D = C;
      C = rotateLeft(B, 30);
      B = A;
      A = temp;
    }

    for (int t = 20; t <= 39; ++t) {
      temp = rotateLeft(A, 5) + (B ^ C ^ D) + E + schedule[t] + 1859775393;
      E = D;
      D = C;
      C = rotateLeft(B, 30);
      B = A;
      A = temp;
    }

    for (int t = 40; t <= 59; ++t) {
      temp = rotateLeft(A, 5) + ((B & C) | (B & D) | (C & D)) + E
          + schedule[t] - 1894007588;
      E = D;
      D = C;
      C = rotateLeft(B, 30);
      B = A;
      A = temp;
    }

    for (int t = 60; t <= 79; ++t) {
      temp = rotateLeft(A, 5) + (B ^ C ^ D) + E + schedule[t] - 899497514;

      E = D;
      D = C;
      C = rotateLeft(B, 30);
      B = A;
      A = temp;
    }

    state[0] += A;
    state[1] += B;
    state[2] += C;
    state[3] += D;
    state[4] += E;

  }

}
