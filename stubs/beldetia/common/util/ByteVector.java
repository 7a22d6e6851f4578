// Stand-in for the host toolkit: a growing byte array.
package beldetia.common.util;

import java.io.ByteArrayOutputStream;

public class ByteVector {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void addElements(byte[] b) {
        bytes.write(b, 0, b.length);
    }

    public void addElements(byte[] b, int off, int len) {
        bytes.write(b, off, len);
    }

    public byte[] toArray() {
        return bytes.toByteArray();
    }
}
