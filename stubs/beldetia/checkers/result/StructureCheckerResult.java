// Stand-in for the host toolkit: what a checker found.
package beldetia.checkers.result;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

public interface StructureCheckerResult {

    String getName();

    List<MolAtom> getAtoms();

    List<MolBond> getBonds();

    Molecule getMolecule();

    String getErrorCode();
}
