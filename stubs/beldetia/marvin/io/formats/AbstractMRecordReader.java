// Stand-in for the host toolkit: the base of the record readers.
package beldetia.marvin.io.formats;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordReader;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractMRecordReader implements MRecordReader {

    private final MolInputStream mis;

    /**
     * Reads through the given MolInputStream, or through one with no path that wraps another
     * stream.
     */
    protected AbstractMRecordReader(InputStream in, String opts) throws IOException {
        mis = (in instanceof MolInputStream) ? (MolInputStream)in : new MolInputStream(in, null);
    }

    protected MolInputStream getMolInputStream() {
        return mis;
    }

    /**
     * Closes the input after the last record.
     */
    protected void endRecord(boolean last) throws IOException {
        if (last) {
            mis.close();
        }
    }
}
