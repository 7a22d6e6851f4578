/*
 * Deletes the isotope hydrogen end of each bond reported by DTOnRAtomChecker from the result's
 * molecule. The checker adds each hydrogen's single bond once, so each hydrogen is removed once.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Removes D or T ligands of R-atoms.
 */
@FixesExternal("VMN_DT_ON_RATOM")
@FixerInfo(name = "Fixes D/T on R-atoms.",
description = "Deletes D/T ligands of R-atoms.",
actionStringToken = "fixdtonratom")
public class DTOnRAtomFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        Molecule mol = result.getMolecule();
        List<MolBond> bonds = result.getBonds();
        for (MolBond bond : bonds) {
            // The hydrogen is the end with atomic number 1, and atom2 is used whenever atom1 is
            // not hydrogen.
            MolAtom atom = (bond.getAtom1().getAtno() == 1) ? bond.getAtom1() : bond.getAtom2();
            assert atom.isSpecIsotopeSymbolUsed();
            assert bond.getOtherAtom(atom).getAtno() == 134;
            mol.removeAtom(atom);
        }
        // Success is reported unconditionally, even when there are no bonds.
        return true;
    }
    
}
