// Stand-in for the host toolkit: an input stream that knows its file and position.
package beldetia.formats;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MolInputStream extends FilterInputStream {

    private final String path;
    private long filePointer = 0;
    private long markedFilePointer = 0;

    /**
     * @param in read through a buffer when it cannot mark and reset itself
     * @param path the file read, or null
     */
    public MolInputStream(InputStream in, String path) {
        super(in.markSupported() ? in : new BufferedInputStream(in));
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The count of bytes read or skipped so far.
     */
    public long getFilePointer() {
        return filePointer;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            filePointer++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            filePointer += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        filePointer += skipped;
        return skipped;
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markedFilePointer = filePointer;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        filePointer = markedFilePointer;
    }
}
