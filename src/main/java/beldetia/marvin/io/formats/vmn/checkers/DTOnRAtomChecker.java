package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;

/**
 * Checks for deuterium or tritium ligands of R atoms.
 * It has 1 error code:
 * <ol>
 * <li> {@link #VMN_DT_ON_RATOM}(1) - D or T on R atom error 
 * </ol>
 */
@CheckerInfo(name = "Deuterium or Tritium on R-atom Error Checker",
localMenuName = "DT on R-atom Error",
description = "Detects R-atoms with D or T ligands.",
noErrorMessage = "No R-atom with D or T ligands found.",
oneErrorMessage = "DT on R-atom.",
moreErrorMessage = "DT on R-atoms.",
severity = CheckerSeverity.ERROR, actionStringToken = "dtonratomerror")
public class DTOnRAtomChecker extends VMNStructureChecker {

    public static final String VMN_DT_ON_RATOM = "VMN_DT_ON_RATOM";
    
    public DTOnRAtomChecker() {
        super(VMN_DT_ON_RATOM);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
        ArrayList<MolBond> bonds = new ArrayList<MolBond>();
        MoleculeGraph union = molecule.getGraphUnion();
        for (int i=0, count=union.getAtomCount(); i<count; i++) {
            MolAtom atom = union.getAtom(i);
            // Only bonded hydrogens shown with an isotope symbol are examined; plain and
            // unbonded hydrogens are skipped.
            if (atom.getAtno() != 1 || !atom.isSpecIsotopeSymbolUsed() || atom.getBondCount() == 0) {
                continue; // only isotope hydrogen here...
            }
            // A bonded isotope hydrogen is expected to have exactly one bond, so only bond 0 and
            // ligand 0 are read.
            assert atom.getBondCount() == 1;
            MolBond bond = atom.getBond(0);
            MolAtom dtligand = atom.getLigand(0);
            if (dtligand.getAtno() != 134) {
                continue; // only on R-atoms...
            }
            // Every offending bond is reported, but each R-atom is listed only once. The error
            // count is therefore the number of distinct R-atoms, not the number of bonds.
            bonds.add(bond);
            if (!atoms.contains(dtligand)) {
                atoms.add(dtligand);
            }
        }
        int errorCount = atoms.size();
        return errorCount > 0 ? new VMNCheckerResult(this, atoms, bonds, molecule, getErrorCode()) : null; 
    }
    
}
