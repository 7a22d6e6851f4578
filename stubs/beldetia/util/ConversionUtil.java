// Stand-in for the host toolkit: little-endian number conversion.
package beldetia.util;

public class ConversionUtil {

    /**
     * The unsigned little-endian value of the first n bytes.
     */
    public static int joinToInt(byte[] bytes, int n) {
        int value = 0;
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Writes value little-endian in as few bytes as hold it, at least one; returns that count.
     */
    public static int joinToBytes(byte[] bytes, int value) {
        int n = 0;
        do {
            bytes[n++] = (byte)value;
            value >>>= 8;
        } while (value != 0);
        return n;
    }
}
