/*
 * Turns bytes into text with a Base64-style encoder, and produces byte digests through HashDigest.
 * encodeBase64 packs each three input bytes into four characters of its own alphabet. The digest
 * helpers either build a fresh HashDigest per call or reuse the one static shared instance.
 */
package unnamed;

public class Base64Codec
{
    public static final HashDigest sharedDigest = new HashDigest();

    /**
     * The alphabet is standard Base64 except that '.' and '_' replace the last two symbols and '-'
     * is the padding character; an empty array gives "".
     */
    public static String encodeBase64(byte[] data)
    {
        String result = "";
        // Only whole three-byte groups go through the main loop; for example 4 bytes give maxIndex
        // 3, leaving one byte for the tail switch.
        int maxIndex = data.length - (data.length % 3);
        int[] intData = new int[data.length];

        // Masking turns signed bytes into 0..255 so the right shifts below do not drag in sign
        // bits.
        for (int index = 0; index < data.length; ++index)
            intData[index] = data[index] & 0xff;

        for (int index = 0; index < maxIndex; index += 3)
        {
            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index] >> 2);

            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index] << 4 & 0x30 | intData[index + 1] >> 4);

            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index + 1] << 2 & 0x3c | intData[index + 2] >> 6);

            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index + 2] & 0x3f);
        }

        int index = maxIndex;
        switch (intData.length - index)
        {
        case 2:
            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index] >> 2);

            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index] << 4 & 0x30 | intData[index + 1] >> 4);

            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index + 1] << 2 & 0x3c);

            result = result + "-";
            break;
        // One leftover byte gives two symbols and two pads: for the single byte 77, 77>>2 = 19
        // gives 'T' and (77<<4)&0x30 = 16 gives 'Q', so the result is "TQ--".
        case 1:
            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index] >> 2);

            result = result + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(intData[index] << 4 & 0x30);

            result = result + "--";
        }

        return result;
    }

    public static byte[] md5(String text) {
        return md5(text.getBytes());
    }

    public static byte[] md5(byte[] data) {
        HashDigest codec = new HashDigest();

        codec.update(data, 0, data.length);
        byte[] result = new byte[HashDigest.getDigestSize()];
        codec.doFinal(result, 0);
        return result;
    }

    public static byte[] md5Shared(byte[] data) {
        // The reset clears whatever an earlier call left in the shared instance before the new
        // input goes in.
        sharedDigest.reset();
        sharedDigest.update(data, 0, data.length);
        byte[] result = new byte[HashDigest.getDigestSize()];
        sharedDigest.doFinal(result, 0);
        return result;
    }

    public static byte[] md5Crypt(String data, String key) {
        // Returns the platform-default bytes of KeyedEncoder's output; no digest is computed here.
        String encoded = KeyedEncoder.encode(data, key);
        return encoded.getBytes();
    }
}
