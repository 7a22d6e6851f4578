// Stand-in for the host toolkit: the base of the format import modules.
package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * The host initializes a module with a record, sets its options, then reads each molecule into
 * one that createMol made.
 */
public abstract class MolImportModule {

    public abstract void initMolImport(MRecord record, String path) throws IOException;

    public abstract void initMolImport(MolInputStream is) throws IOException;

    public abstract void setOptions(String opts);

    /**
     * Reads the structure into mol; true when one was read.
     */
    public abstract boolean readMol(Molecule mol) throws IOException;

    public abstract Molecule createMol();
}
