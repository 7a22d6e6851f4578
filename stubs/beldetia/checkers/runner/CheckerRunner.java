// Stand-in for the host toolkit: runs checkers and fixers on a molecule.
package beldetia.checkers.runner;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import java.util.List;

public interface CheckerRunner {

    void setMolecule(Molecule mol);

    /**
     * The findings of every valid checker.
     */
    List<StructureCheckerResult> checkAndWait();

    /**
     * Checks and fixes with each checker in turn; true when every finding was fixed.
     */
    boolean fix();
}
