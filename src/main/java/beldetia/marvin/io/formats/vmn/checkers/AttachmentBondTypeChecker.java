/*
 * Finds bonds in an R-group molecule that touch an atom of atomic number 138 outside the root and
 * whose type differs from the matching ligand bond of the parent R-atom. check1 walks the bonds of
 * the union graph and skips root bonds and bonds without such an atom. For each remaining bond it
 * asks getRBond for the counterpart, which uses StaticRgMoleculeUtil to find the parent R-atom and
 * then picks that atom's bond whose ligand order equals the attachment point order. Each mismatch
 * is stored as a pair, the attachment bond followed by the R-atom bond, which is the layout
 * AttachmentBondTypeFixer reads.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.common.util.IntVector;
import beldetia.enumeration.homology.StaticRgMoleculeUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;

/**
 * Checker for mismatches between attachment bond type and R-atom ligand bond type. 
 * It has 1 error code: 
 * <ol>
 * <li> {@link #VMN_ATTACHMENT_BOND_TYPE_ERROR}(1) - attachment bond type mismatch 
 * </ol>
 */
@CheckerInfo(name = "R-group Attachment Bond Type Inconsistency Checker",
localMenuName = "R-group Attachment Bond Type Inconsistency",
description = "Detects R-group Attachment Bond Type Inconsistencies.",
noErrorMessage = "R-group attachment bond types are OK.",
oneErrorMessage = "R-group attachment bond type inconsistency.",
moreErrorMessage = "R-group attachment bond type inconsistencies.", 
severity = CheckerSeverity.ERROR, actionStringToken = "attachmentbondtypeerror")
public class AttachmentBondTypeChecker extends VMNStructureChecker {

    public static final String VMN_ATTACHMENT_BOND_TYPE_ERROR = "VMN_ATTACHMENT_BOND_TYPE_ERROR";
    
    public AttachmentBondTypeChecker() {
        super(VMN_ATTACHMENT_BOND_TYPE_ERROR);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Plain molecules have no R-group parents to compare against, so they yield no result
        // rather than an error.
        if (!(molecule instanceof RgMolecule)) {
            return null;
        }
        RgMolecule mol = (RgMolecule) molecule;
        Molecule root = mol.getRoot();
        ArrayList<MolBond> bonds = new ArrayList<MolBond>();
        MoleculeGraph union = mol.getGraphUnion();
        StaticRgMoleculeUtil srgmu = new StaticRgMoleculeUtil(mol);
        for (int i=0, count=union.getBondCount(); i<count; i++) {
            MolBond bond = union.getBond(i);
            // Bonds of the root are skipped, so only bonds inside R-group members are compared.
            if (bond.getParent() == root) {
                continue;
            }
            MolAtom atom1 = bond.getAtom1();
            MolAtom atom2 = bond.getAtom2();
            if (atom1.getAtno() != 138 && atom2.getAtno() != 138) {
                continue;
            }
            MolBond rbond = getRBond(mol, bond, union, srgmu);
            // A null counterpart means there is no parent index or no ligand with the matching
            // order; such bonds are not counted as errors.
            if (rbond == null || rbond.getType() == bond.getType()) {
                continue;
            }
            bonds.add(bond);
            bonds.add(rbond);
        }
        // The list holds two entries per mismatch, so six entries give three errors.
        int errorCount = bonds.size() / 2;
        return errorCount > 0 ? new VMNCheckerResult(this, null, bonds, molecule, getErrorCode()) : null; 
    }

    private static MolBond getRBond(RgMolecule mol, MolBond bond, MoleculeGraph union, StaticRgMoleculeUtil srgmu) {
        MolAtom attachment = (bond.getAtom1().getAtno() == 138) ? bond.getAtom1() : bond.getAtom2();
        int attachmentIndex = union.indexOf(attachment);
        // Only the first parent index is used as the R-atom.
        IntVector parentIndexes = srgmu.getParentIndexes(attachmentIndex);
        if (parentIndexes.size() == 0) {
            return null; // no parent R-atom
        }
        MolAtom ratom = union.getAtom(parentIndexes.get(0));
        int order = attachment.getRgroupAttachmentPointOrder();
        int bondCount = ratom.getBondCount();
        // The loop assumes getLigand(i) and getBond(i) describe the same neighbour, because the
        // bond is returned by the same index.
        for (int i=0; i<bondCount; i++) {
            MolAtom ligand = ratom.getLigand(i);
            if (ratom.getLigandOrder(ligand) == order) {
                return ratom.getBond(i);
            }
        }
        return null;
    }
}
