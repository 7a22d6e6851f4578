package beldetia.marvin.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads the text fields of VMN records.
 */
public class VMNReader {

    /**
     * The bytes as ASCII text.
     */
    public String readString(byte[] bytes, int off, int len) {
        return new String(bytes, off, len, StandardCharsets.US_ASCII);
    }
}
