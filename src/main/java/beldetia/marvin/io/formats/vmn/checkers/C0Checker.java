/*
 * Flags pseudo atoms whose alias is exactly "C0". VMNPseudoAtomChecker.check1 calls check on each
 * pseudo atom of the union graph and reports those for which it returns false. C0Fixer then
 * renames them to CHK.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;

/**
 * C0 alias checker. It has 1 error code:
 * <ol>
 * <li> {@link #VMN_C0_ALIAS_ERROR}(1) - C0 alias error 
 * </ol>
 */
@CheckerInfo(name = "C0 atom Checker",
localMenuName = "C0",
description = "Detects C0 atoms.",
noErrorMessage = "No C0 atoms found.",
oneErrorMessage = "C0 atom found.",
moreErrorMessage = "C0 atoms found.",
severity = CheckerSeverity.ERROR, actionStringToken = "c0error")
public class C0Checker extends VMNPseudoAtomChecker {

    public static final String VMN_C0_ALIAS_ERROR = "VMN_C0_ALIAS_ERROR";
    
    public C0Checker() {
        super(VMN_C0_ALIAS_ERROR);
    }

    @Override
    public boolean check(String alias, int atomIndex) {
        // The comparison is case-sensitive, so an alias of "c0" passes.
        return !(alias.equals("C0"));
    }
    
}
