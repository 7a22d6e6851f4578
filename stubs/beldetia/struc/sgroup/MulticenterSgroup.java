// Stand-in for the host toolkit: a multicenter Sgroup, one bond to any of its atoms.
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

public class MulticenterSgroup extends Sgroup {

    /**
     * The atom number of a central atom.
     */
    private static final int CENTRAL_ATNO = 137;

    private final Molecule mol;
    private MolAtom centralAtom = null;

    public MulticenterSgroup(Molecule mol) {
        super(14);
        this.mol = mol;
    }

    /**
     * Adds the central atom to the molecule, at the centroid of the Sgroup's atoms.
     */
    public void addCentralAtom() {
        centralAtom = new MolAtom(CENTRAL_ATNO);
        double x = 0;
        double y = 0;
        int count = getAtomCount();
        for (int i = 0; i < count; i++) {
            x += getAtom(i).getX();
            y += getAtom(i).getY();
        }
        centralAtom.setX(count == 0 ? 0 : x / count);
        centralAtom.setY(count == 0 ? 0 : y / count);
        mol.add(centralAtom);
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }
}
