/*
 * Builds an MD5-crypt string. The salt is cut to at most 8 characters. A first digest of password,
 * salt, password is mixed into a second digest together with the prefix and salt. That result goes
 * through 1000 more digests, and the final 16 bytes are written in the 64-character alphabet. One
 * HashDigest is reused throughout, because each doFinal resets it.
 */
package unnamed;

/**
 * MD5-crypt ("$1$", the FreeBSD scheme) computed on HashDigest.
 */
public final class KeyedEncoder {
  private static final String MAGIC = "$1$";

  private static final String ITOA64 =
      "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  /** Returns "$1$" + salt + "$" + the 22-character hash of text. The salt
      may carry the "$1$" prefix; at most 8 characters of it, up to a '$',
      are used. */
  public static String encode(String text, String salt) {
    if (salt.startsWith(MAGIC)) {
      salt = salt.substring(MAGIC.length());
    }
    int end = salt.indexOf('$');
    if (end >= 0) {
      salt = salt.substring(0, end);
    }
    if (salt.length() > 8) {
      salt = salt.substring(0, 8);
    }

    byte[] pw = text.getBytes();
    byte[] saltBytes = salt.getBytes();
    byte[] magic = MAGIC.getBytes();
    byte[] hash = new byte[16];
    HashDigest md = new HashDigest();

    // the alternate sum: pw, salt, pw
    md.update(pw, 0, pw.length);
    md.update(saltBytes, 0, saltBytes.length);
    md.update(pw, 0, pw.length);
    md.doFinal(hash, 0);

    md.update(pw, 0, pw.length);
    md.update(magic, 0, magic.length);
    md.update(saltBytes, 0, saltBytes.length);
    // Adds the first digest once for each full 16 bytes of password, then a partial tail. For
    // example, a 20-byte password adds 16 bytes, then 4.
    for (int left = pw.length; left > 0; left -= 16) {
      md.update(hash, 0, left > 16 ? 16 : left);
    }
    byte[] zero = new byte[1];
    // Walks the bits of the password length from the lowest. A length of 5 (binary 101) adds a
    // zero byte, the first password byte, then a zero byte. An empty password adds nothing.
    for (int i = pw.length; i != 0; i >>>= 1) {
      if ((i & 1) != 0) {
        md.update(zero, 0, 1);
      } else {
        md.update(pw, 0, 1);
      }
    }
    md.doFinal(hash, 0);

    // Each round puts the hash and the password at opposite ends, swapping them on odd rounds. It
    // adds the salt unless i is a multiple of 3, and the password again unless i is a multiple of
    // 7.
    for (int i = 0; i < 1000; i++) {
      if ((i & 1) != 0) {
        md.update(pw, 0, pw.length);
      } else {
        md.update(hash, 0, 16);
      }
      if (i % 3 != 0) {
        md.update(saltBytes, 0, saltBytes.length);
      }
      if (i % 7 != 0) {
        md.update(pw, 0, pw.length);
      }
      if ((i & 1) != 0) {
        md.update(hash, 0, 16);
      } else {
        md.update(pw, 0, pw.length);
      }
      md.doFinal(hash, 0);
    }

    StringBuffer out = new StringBuffer(MAGIC);
    out.append(salt).append('$');
    // The bytes are regrouped in threes and each group gives four characters, with the last byte
    // giving two, for 22 characters in all.
    appendBase64(out, hash[0], hash[6], hash[12], 4);
    appendBase64(out, hash[1], hash[7], hash[13], 4);
    appendBase64(out, hash[2], hash[8], hash[14], 4);
    appendBase64(out, hash[3], hash[9], hash[15], 4);
    appendBase64(out, hash[4], hash[10], hash[5], 4);
    appendBase64(out, (byte) 0, (byte) 0, hash[11], 2);
    return out.toString();
  }

  /**
   * Emits the low 6 bits first, so the first character comes from b0.
   */
  private static void appendBase64(StringBuffer out, byte b2, byte b1,
                                   byte b0, int count) {
    int v = ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
    while (count-- > 0) {
      out.append(ITOA64.charAt(v & 0x3f));
      v >>>= 6;
    }
  }
}
