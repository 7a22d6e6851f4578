package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;

/**
 * Base class for checkers operating on pseudo atoms. Abstract method {@link #check(java.lang.String, int) } 
 * checks if a pseudo atom alias is valid (if the return value is true for an alias, then it's valid).
 */
public abstract class VMNPseudoAtomChecker extends VMNStructureChecker {

    public VMNPseudoAtomChecker(String errorCode) {
        super(errorCode);
    }

    /**
     * Called before the check method starts to iterate the molecule's atoms.
     * @return false if the checking should not be performed on the given molecule
     */
    public boolean prepare(Molecule molecule) {
        return true;
    }

    /**
     * Checks the alias of a pseudo atom.
     * 
     * @param alias the alias string
     * @param atomIndex the 0-based index of the atom in the union graph
     * 
     * @return true if alias is ok for the atom with {@code atomIndex}
     */
    public abstract boolean check(String alias, int atomIndex);

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // A false from prepare returns null, the same as finding no errors.
        if (!prepare(molecule)) {
            return null;
        }
        MoleculeGraph union = molecule.getGraphUnion();
        ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i=0, count=union.getAtomCount(); i<count; i++) {
            MolAtom atom = union.getAtom(i);
            // Only pseudo atoms are passed to check, and i is the union graph index that check
            // receives.
            if (!atom.isPseudo()) {
                continue;
            }
            if (!check(atom.getAliasstr(), i)) {
                atoms.add(atom);
            }
        }
        int errorCount = atoms.size();
        // Null means no errors. Only atoms are reported; the bond list is null.
        return errorCount > 0 ? new VMNCheckerResult(this, atoms, null, molecule, getErrorCode()) : null; 
    }
}
