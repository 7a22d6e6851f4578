// Stand-in for the host toolkit: the source of a checker run's configuration.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;

import java.util.List;

public interface ConfigurationReader {

    /**
     * The checkers to run, in order.
     */
    List<StructureChecker> getCheckers();
}
