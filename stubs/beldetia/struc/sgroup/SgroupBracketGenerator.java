// Stand-in for the host toolkit: Sgroup bracket placement.
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

public class SgroupBracketGenerator {

    private static final double HALF_BOND_LENGTH = 0.77;

    /**
     * Sets the Sgroup's bracket box: the bounding box of its atoms widened by half a bond length.
     */
    public static void generateBracketCoords(Sgroup sgroup, int options) {
        double left = Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        for (int i = sgroup.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = sgroup.getAtom(i);
            left = Math.min(left, atom.getX());
            right = Math.max(right, atom.getX());
            top = Math.min(top, atom.getY());
            bottom = Math.max(bottom, atom.getY());
        }
        sgroup.setBracketBox(new double[] {left - HALF_BOND_LENGTH, top - HALF_BOND_LENGTH,
            right + HALF_BOND_LENGTH, bottom + HALF_BOND_LENGTH});
    }
}
