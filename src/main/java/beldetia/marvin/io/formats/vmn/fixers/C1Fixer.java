package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.struc.MolAtom;

/**
 * Fixes C1 atoms, setting their element to carbon and their alias to null.
 */
@FixesExternal("VMN_C1_ALIAS_ERROR")
@FixerInfo(name = "Fixes C1 atoms.",
description = "Converts C1 atoms to C atoms.",
actionStringToken = "fixc1")
public class C1Fixer extends VMNPseudoAtomFixer {

    @Override
    public boolean fix(MolAtom atom) {
        // Both steps are needed: the element becomes carbon and the C1 alias is removed.
        atom.setAtno(6);
        atom.setAliasstr(null);
        return true;
    }
    
}
