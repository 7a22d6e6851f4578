// Stand-in for the host toolkit: runs the configured checkers and their fixers in order.
package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public class BasicCheckerRunner implements CheckerRunner {

    private final ConfigurationReader reader;
    private final StructureFixerFactory fixerFactory;
    private Molecule mol = null;

    public BasicCheckerRunner(ConfigurationReader reader, StructureFixerFactory fixerFactory) {
        this.reader = reader;
        this.fixerFactory = fixerFactory;
    }

    @Override
    public void setMolecule(Molecule mol) {
        this.mol = mol;
    }

    @Override
    public List<StructureCheckerResult> checkAndWait() {
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        for (StructureChecker checker : reader.getCheckers()) {
            StructureCheckerResult result = checker.isValid() ? checker.check(mol) : null;
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    /**
     * Each checker checks the molecule as the fixers before it left it.
     */
    @Override
    public boolean fix() {
        boolean fixed = true;
        for (StructureChecker checker : reader.getCheckers()) {
            StructureCheckerResult result = checker.isValid() ? checker.check(mol) : null;
            if (result != null) {
                AbstractStructureFixer fixer = fixerFactory.createFixer(result.getErrorCode());
                fixed &= (fixer != null) && fixer.fix(result);
            }
        }
        return fixed;
    }
}
