// Stand-in for the host toolkit: a bond between two atoms.
package beldetia.struc;

/**
 * A bond of type 1 to 4 (4 aromatic). The constructor does not register it with its atoms;
 * adding it to a molecule does.
 */
public class MolBond {

    private final MolAtom atom1;
    private final MolAtom atom2;
    private int type = 1;
    private int flags = 0;
    MoleculeGraph parent = null;

    public MolBond(MolAtom atom1, MolAtom atom2) {
        this.atom1 = atom1;
        this.atom2 = atom2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets the bits of flags under mask (the stereo bits), keeping the others.
     */
    public void setFlags(int flags, int mask) {
        this.flags = (this.flags & ~mask) | (flags & mask);
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public MolAtom getOtherAtom(MolAtom atom) {
        return (atom == atom1) ? atom2 : atom1;
    }

    public MoleculeGraph getParent() {
        return parent;
    }
}
