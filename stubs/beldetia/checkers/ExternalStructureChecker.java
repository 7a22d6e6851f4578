// Stand-in for the host toolkit: a checker with an error code of its own.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the molecule that expandMolecule gives; the maps take the expanded atoms and bonds to
 * the original ones.
 */
public abstract class ExternalStructureChecker extends StructureChecker {

    private final String errorCode;

    protected ExternalStructureChecker(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public StructureCheckerResult check(Molecule mol) {
        return check1(expandMolecule(mol, new HashMap<MolAtom, MolAtom>(), new HashMap<MolBond, MolBond>()));
    }

    protected abstract StructureCheckerResult check1(Molecule molecule);

    protected Molecule expandMolecule(Molecule molecule, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        return molecule;
    }
}
