package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.struc.MolAtom;

import java.util.List;

/**
 * Base class for pseudo atom alias error fixers. 
 */
public abstract class VMNPseudoAtomFixer extends AbstractStructureFixer {

    /**
     * Abstract pseudo atom fixer method.
     * @param atom pseudo atom
     * @return true if the modification was successful.
     */
    public abstract boolean fix(MolAtom atom);
    
    @Override
    public boolean fix(StructureCheckerResult result) {
        // Atoms are fixed in list order. The first failure stops the loop, leaving earlier atoms
        // changed and later ones untouched.
        List<MolAtom> atoms = result.getAtoms();
        for (MolAtom atom : atoms) {
            if (!fix(atom)) {
                return false;
            }
        }
        return true;
    }
}
