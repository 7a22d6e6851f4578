/*
 * Holds one molecule's flagged atoms and bonds together with the checker and the error code. The
 * VMN checkers pass null for a list they leave empty by design.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.DefaultExternalStructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * VMN errors.
 */
public class VMNCheckerResult extends DefaultExternalStructureCheckerResult {

    public VMNCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule, String errorCode) {
        super(source, atoms, bonds, molecule, errorCode);
    }
}
