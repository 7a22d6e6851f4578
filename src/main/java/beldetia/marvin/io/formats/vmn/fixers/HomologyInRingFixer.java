package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.struc.MolAtom;

/**
 * Fixes non-XX homologies in ring atoms, setting their alias to "xx".
 */
@FixesExternal("VMN_HOMOLOGY_IN_RING_ERROR")
@FixerInfo(name = "Fixes non-XX homologies in rings.",
description = "Converts homologies in rings to XX.",
actionStringToken = "fixhomologyinring")
public class HomologyInRingFixer extends VMNPseudoAtomFixer {

    @Override
    public boolean fix(MolAtom atom) {
        // The ring atom becomes an XX homology, the only kind HomologyInRingChecker accepts in
        // rings.
        atom.setAliasstr("xx");
        return true;
    }
    
}
