// Stand-in for the host toolkit: the base of the structure fixers.
package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

public abstract class AbstractStructureFixer {

    /**
     * Fixes what the result reports; true when it did.
     */
    public abstract boolean fix(StructureCheckerResult result);
}
