/*
 * Sets the alias of each atom flagged by C0Checker to "CHK". VMNPseudoAtomFixer passes in the
 * result's atoms one at a time.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.struc.MolAtom;

/**
 * Fixes C0 atoms, setting their alias to CHK.
 */
@FixesExternal("VMN_C0_ALIAS_ERROR")
@FixerInfo(name = "Fixes C0 atoms.",
description = "Converts C0 atoms to CHK.",
actionStringToken = "fixc0")
public class C0Fixer extends VMNPseudoAtomFixer {

    @Override
    public boolean fix(MolAtom atom) {
        atom.setAliasstr("CHK");
        return true;
    }
    
}
