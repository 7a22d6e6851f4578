// Stand-in for the host toolkit: a checker configuration given as an action string.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.fixers.StructureFixerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The action string lists checker tokens separated by "..".
 */
public class ActionStringBasedConfigurationReader implements ConfigurationReader {

    private final List<StructureChecker> checkers = new ArrayList<StructureChecker>();

    /**
     * @throws IllegalArgumentException for a token that names no checker
     */
    public ActionStringBasedConfigurationReader(String actions, StructureCheckerFactory checkerFactory,
            StructureFixerFactory fixerFactory) {
        for (String token : actions.split("\\.\\.")) {
            StructureChecker checker = checkerFactory.createChecker(token);
            if (checker == null) {
                throw new IllegalArgumentException("Unknown checker action: " + token);
            }
            checkers.add(checker);
        }
    }

    @Override
    public List<StructureChecker> getCheckers() {
        return checkers;
    }
}
