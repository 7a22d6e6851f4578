// Stand-in for the host toolkit: helpers for import modules.
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

public class MolImportUtil {

    /**
     * Adds an R-group attachment point (atom 138) of that order to atom's molecule, bonded to atom
     * with bondType and placed beside it; returns it.
     */
    public static MolAtom addCleanedRgroupAttachmentPoint(MolAtom atom, int order, int bondType) {
        MolAtom attachment = new MolAtom(138);
        attachment.setRgroupAttachmentPointOrder(order);
        Molecule mol = (Molecule)atom.getParent();
        mol.add(attachment);
        MolBond bond = new MolBond(atom, attachment);
        bond.setType(bondType);
        mol.add(bond);
        CleanUtil.setBestLigandPosition(atom, attachment);
        return attachment;
    }

    /**
     * The Sgroup's attachment point count less the bonds that atom already has.
     */
    public static int getFreeRgroupAttachmentCount(MolAtom atom, SuperatomSgroup sgroup) {
        return sgroup.getAttachmentPointCount() - atom.getBondCount();
    }
}
