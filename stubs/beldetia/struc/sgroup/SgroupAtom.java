// Stand-in for the host toolkit: the atom that stands for a superatom Sgroup.
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;

public class SgroupAtom extends MolAtom {

    /**
     * The atom number of an Sgroup atom.
     */
    private static final int SGROUP_ATNO = 135;

    private final SuperatomSgroup sgroup;

    SgroupAtom(SuperatomSgroup sgroup) {
        super(SGROUP_ATNO);
        this.sgroup = sgroup;
    }

    public SuperatomSgroup getSgroup() {
        return sgroup;
    }

    @Override
    protected String symbol() {
        return sgroup.getName();
    }
}
