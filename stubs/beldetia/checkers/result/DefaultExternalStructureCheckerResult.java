// Stand-in for the host toolkit: the finding of an external structure checker.
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

public class DefaultExternalStructureCheckerResult implements StructureCheckerResult {

    private final StructureChecker checker;
    private final List<MolAtom> atoms;
    private final List<MolBond> bonds;
    private final Molecule molecule;
    private final String errorCode;

    public DefaultExternalStructureCheckerResult(StructureChecker checker, List<MolAtom> atoms,
            List<MolBond> bonds, Molecule molecule, String errorCode) {
        this.checker = checker;
        this.atoms = atoms;
        this.bonds = bonds;
        this.molecule = molecule;
        this.errorCode = errorCode;
    }

    @Override
    public String getName() {
        return checker.getName();
    }

    @Override
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    @Override
    public List<MolBond> getBonds() {
        return bonds;
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }
}
