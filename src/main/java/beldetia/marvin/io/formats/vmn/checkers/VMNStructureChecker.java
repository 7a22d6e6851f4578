/*
 * Serves as the base of the VMN checkers. It hands the molecule to the checks as given, without an
 * expanded copy, and always reports itself valid. Subclasses supply the actual check in check1.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.ExternalStructureChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Map;

/**
 * VMN base checker class.
 */
public abstract class VMNStructureChecker extends ExternalStructureChecker {

    public VMNStructureChecker(String errorCode) {
        super(errorCode);
    }

    /**
     * Returns the original molecule without expansion.
     */
    @Override
    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // atomMap and bondMap are left untouched.
        return molecule;
    }

    /**
     * Checkers are always valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }
    
}
