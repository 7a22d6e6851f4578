// Stand-in for the host toolkit: a group of atoms in a molecule.
package beldetia.struc;

import java.util.ArrayList;

/**
 * Atoms are put in and taken out through {@link Molecule#setSgroupParent}.
 */
public abstract class Sgroup {

    private final int type;
    final ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
    private Sgroup parentSgroup = null;
    private final ArrayList<Sgroup> children = new ArrayList<Sgroup>();
    /**
     * The bracket box: left, top, right, bottom; null until generated.
     */
    private double[] bracketBox = null;

    protected Sgroup(int type) {
        this.type = type;
    }

    /**
     * The Sgroup type; 14 is multicenter.
     */
    public int getType() {
        return type;
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public boolean hasAtom(MolAtom atom) {
        return atoms.contains(atom);
    }

    public Sgroup getParentSgroup() {
        return parentSgroup;
    }

    public void addChildSgroup(Sgroup child) {
        children.add(child);
        child.parentSgroup = this;
    }

    public void removeChildSgroup(Sgroup child) {
        if (children.remove(child)) {
            child.parentSgroup = null;
        }
    }

    public void setBracketBox(double[] box) {
        bracketBox = box;
    }
}
