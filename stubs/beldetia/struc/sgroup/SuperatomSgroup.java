// Stand-in for the host toolkit: an abbreviated group shown as one Sgroup atom.
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;

/**
 * Its atoms are the expansion; they keep their inner bonds. Bonds from outside attach to the
 * Sgroup atom.
 */
public class SuperatomSgroup extends Sgroup {

    private final String name;
    private final int attachmentPointCount;
    private final SgroupAtom sgroupAtom;

    public SuperatomSgroup(String name, int attachmentPointCount) {
        super(3);
        this.name = name;
        this.attachmentPointCount = attachmentPointCount;
        this.sgroupAtom = new SgroupAtom(this);
    }

    public String getName() {
        return name;
    }

    public int getAttachmentPointCount() {
        return attachmentPointCount;
    }

    public SgroupAtom getSgroupAtom() {
        return sgroupAtom;
    }

    /**
     * The atoms that outside bonds attach to: here the Sgroup atom.
     */
    public MolAtom[] getLegalAttachAtoms() {
        return new MolAtom[] {sgroupAtom};
    }

    public MolBond[] findCrossingBonds() {
        MolBond[] bonds = new MolBond[sgroupAtom.getBondCount()];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = sgroupAtom.getBond(i);
        }
        return bonds;
    }
}
