// Stand-in for the host toolkit: a reader of the records of a structure file.
package beldetia.marvin.io;

import java.io.IOException;

public interface MRecordReader {

    /**
     * A place in the input.
     */
    class Position {
        public final int line;
        public final int column;

        public Position(int line, int column) {
            this.line = line;
            this.column = column;
        }
    }

    /**
     * The next record, or null at the end of the input.
     */
    MRecord nextRecord() throws MRecordParseException, IOException;

    /**
     * Passes over the next record; null at the end of the input.
     */
    MRecord skipRecord() throws MRecordParseException, IOException;
}
