/*
 * Reads VMN input as a single record. The first call to nextRecord or skipRecord parses a
 * VMNRecord from the stream, and every later call returns null. Skipping parses the same binary
 * layout but keeps no mirrored bytes or AMN data.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.AbstractMRecordReader;

import java.io.IOException;
import java.io.InputStream;

public class VMNRecordReader extends AbstractMRecordReader {
    private boolean hasMore = true;

    public VMNRecordReader(InputStream istr, String opts) throws IOException {
        super(istr, opts);
    }

    public MRecord nextRecord() throws MRecordParseException, IOException {
        return nextRecord(false);
    }

    public MRecord skipRecord() throws MRecordParseException, IOException {
        return nextRecord(true);
    }

    private MRecord nextRecord(boolean skip) throws MRecordParseException, IOException {
        if(!hasMore) {
            return null;
        }
        try {
            return new VMNRecord(getMolInputStream(), skip);
        } finally {
            // a VMN input holds a single record
            endRecord(true);
            hasMore = false;
        }
    }
}
