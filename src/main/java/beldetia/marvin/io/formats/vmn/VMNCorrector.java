/*
 * Builds a checker runner from two bundled XML factory configurations and a fixed action string,
 * then uses it to repair molecules. correct hands the molecule to the runner and calls fix. Only
 * when FINE logging is enabled does it first run the checkers synchronously and log each reported
 * problem with its atoms and bonds. The runner is created once per instance and reused for every
 * molecule passed in.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.checkers.StructureCheckerFactory;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.BasicCheckerRunner;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.ActionStringBasedConfigurationReader;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.fixers.StructureFixerFactory;
import beldetia.struc.Molecule;

import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for correcting VMN structures.
 */
public class VMNCorrector {
    private static final Logger logger=Logger.getLogger(VMNCorrector.class.getName());
    private static final String CHECKER_FACTORY_CONFIG_PATH = "checkers/resource/vmncheckerfactoryconfig.xml";
    private static final String FIXER_FACTORY_CONFIG_PATH = "fixers/resource/vmnfixerfactoryconfig.xml";
    /**
     * The configuration reader gets this string together with both factories; the action names in
     * it are separated by '..'.
     */
    private static final String ACTIONS = "attachmentbondtypeerror..dtonratomerror..homologyinringerror..c0error..c1error";

    private final CheckerRunner runner;

    VMNCorrector(){
        // Relative resource paths resolve against this class's package, so both XML files must lie
        // under that package directory.
        InputStream checkerConfig = getClass().getResourceAsStream(CHECKER_FACTORY_CONFIG_PATH);
        InputStream fixerConfig = getClass().getResourceAsStream(FIXER_FACTORY_CONFIG_PATH);
        StructureCheckerFactory checkerFactory = new StructureCheckerFactory(null, checkerConfig);
        StructureFixerFactory fixerFactory = new StructureFixerFactory(null, fixerConfig);
        ConfigurationReader configReader = new ActionStringBasedConfigurationReader(ACTIONS, checkerFactory, fixerFactory);
        runner = new BasicCheckerRunner(configReader, fixerFactory);
    }

    /**
     * Corrects VMN structure and writes a log with the applied rules.
     * @param mol structure to be corrected
     */
    public void correct(Molecule mol) {
        runner.setMolecule(mol);
        // The check pass runs only when FINE output would be kept, so there is no extra cost
        // otherwise.
        if(logger.isLoggable(Level.FINE)) {
            logCheckerResults();
        }
        runner.fix();
    }

    private void logCheckerResults() {
        List<StructureCheckerResult> results = runner.checkAndWait();
        if(!results.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (StructureCheckerResult result : results) {
                // Each problem becomes one line of the form 'name : atoms: ... bonds: ...', and
                // all lines go out as a single FINE message.
                sb.append(result.getName() + " :" + " atoms: " + result.getAtoms() + " bonds: " + result.getBonds());
                sb.append("\n");
            }
            logger.fine(sb.toString());
        }
    }
}
