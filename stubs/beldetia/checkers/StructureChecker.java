// Stand-in for the host toolkit: the base of the structure checkers.
package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

public abstract class StructureChecker {

    /**
     * The finding on mol, or null when there is none.
     */
    public abstract StructureCheckerResult check(Molecule mol);

    public abstract boolean isValid();

    /**
     * The name in the class's {@link CheckerInfo}.
     */
    public String getName() {
        return getClass().getAnnotation(CheckerInfo.class).name();
    }
}
