/*
 * Feeds bytes through a four-byte buffer to the subclass's processBlock and counts them. finish
 * then pads with 0x80 and zeros up to the next block boundary, passes the bit length to
 * processLength and calls compress, in that order.
 */
package unnamed;

/** Base class for block digests: buffers the input into blocks and pads
    the data on finish.
    */

public abstract class BlockDigest {
  private byte buffer[] = new byte[4];
  private int bufferUsed = 0;
  private long byteCount;

  public final void updateByte (byte byteValue) {
    buffer[bufferUsed++] = byteValue;
    if (bufferUsed == buffer.length) {
      processBlock(buffer, 0);
      bufferUsed = 0;
    }
    byteCount++;
  }

  public final void updateBytes (byte bytes[], int offset, int length) {
    while (bufferUsed != 0 && length > 0) {
      updateByte(bytes[offset]);
      offset++;
      length--;
    }
    // Strictly greater, so a tail of exactly one block still goes through updateByte and is
    // counted there; blocks reach here only once the buffer has been drained.
    while (length > buffer.length) {
      processBlock(bytes, offset);
      offset += buffer.length;
      length -= buffer.length;
      byteCount += buffer.length;
    }
    while (length > 0) {
      updateByte(bytes[offset]);
      offset++;
      length--;
    }
  }

  public final void finish () {
    // Taken before padding, so padding bytes are not counted: 5 input bytes give 40.
    long bitCount = byteCount << 3;
    updateByte((byte)0x80);
    while (bufferUsed != 0) {
      updateByte((byte)0);
    }

    processLength(bitCount);
    compress();
  }

  public void reset () {
    byteCount = 0;
    bufferUsed = 0;
    for (int i = 0; i < buffer.length; i++)
      buffer[i] = 0;
  }

  public abstract void processBlock (byte[] bytes, int offset);
  public abstract void processLength (long lenbits);
  public abstract void compress ();
}
