// Stand-in for the host toolkit: a record that cannot be parsed.
package beldetia.marvin.io;

public class MRecordParseException extends Exception {

    public MRecordParseException(MRecordReader.Position position, String message, Throwable cause) {
        super(message + " (line " + position.line + ", column " + position.column + ")", cause);
    }
}
