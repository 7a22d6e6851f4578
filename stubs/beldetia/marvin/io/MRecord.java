// Stand-in for the host toolkit: one record of a structure file.
package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

public class MRecord {

    protected long fileStartPosition;
    protected long fileEndPosition;
    protected MPropertyContainer properties;
    private byte[] molBytes = null;

    public byte[] getMolBytes() {
        return molBytes;
    }

    public void setMolBytes(byte[] molBytes) {
        this.molBytes = molBytes;
    }
}
