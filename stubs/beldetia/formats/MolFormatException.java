// Stand-in for the host toolkit: a structure that cannot be read.
package beldetia.formats;

import java.io.IOException;

public class MolFormatException extends IOException {

    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
