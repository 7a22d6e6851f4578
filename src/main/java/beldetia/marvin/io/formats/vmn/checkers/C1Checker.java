/*
 * Flags pseudo atoms whose alias is exactly "C1". VMNPseudoAtomChecker.check1 calls check on each
 * pseudo atom and reports those for which it returns false. C1Fixer turns them into plain carbon
 * atoms without an alias.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;

/**
 * C1 alias checker. It has 1 error code:
 * <ol>
 * <li> {@link #VMN_C1_ALIAS_ERROR}(1) - C1 alias error 
 * </ol>
 */
@CheckerInfo(name = "C1 atom Checker",
localMenuName = "C1",
description = "Detects C1 atoms.",
noErrorMessage = "No C1 atoms found.",
oneErrorMessage = "C1 atom found.",
moreErrorMessage = "C1 atoms found.",
severity = CheckerSeverity.ERROR, actionStringToken = "c1error")
public class C1Checker extends VMNPseudoAtomChecker {

    public static final String VMN_C1_ALIAS_ERROR = "VMN_C1_ALIAS_ERROR";
    
    public C1Checker() {
        super(VMN_C1_ALIAS_ERROR);
    }

    @Override
    public boolean check(String alias, int atomIndex) {
        // The comparison is case-sensitive, so "c1" is accepted.
        return !(alias.equals("C1"));
    }
    
}
