// Stand-in for the host toolkit: 2D placement helpers (no layout engine).
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

public class CleanUtil {

    private static final double BOND_LENGTH = 1.54;

    /**
     * Keeps the first component as drawn and moves each later one right, to start one bond length
     * beyond the right edge of those before it. A multicenter central atom counts with its
     * Sgroup's atoms.
     */
    public static void arrangeComponents(Molecule mol) {
        int[] ids = mol.findComponentIds();
        for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
            if (mol.getSgroup(i) instanceof MulticenterSgroup) {
                MulticenterSgroup sg = (MulticenterSgroup)mol.getSgroup(i);
                int from = ids[mol.indexOf(sg.getCentralAtom())];
                int to = ids[mol.indexOf(sg.getAtom(0))];
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] == from) {
                        ids[j] = to;
                    }
                }
            }
        }
        double rightEdge = 0;
        boolean[] placed = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (placed[i]) {
                continue;
            }
            double left = Double.MAX_VALUE;
            double right = -Double.MAX_VALUE;
            for (int j = i; j < ids.length; j++) {
                if (ids[j] == ids[i]) {
                    left = Math.min(left, mol.getAtom(j).getX());
                    right = Math.max(right, mol.getAtom(j).getX());
                }
            }
            double shift = (i == 0) ? 0 : rightEdge + BOND_LENGTH - left;
            for (int j = i; j < ids.length; j++) {
                if (ids[j] == ids[i]) {
                    MolAtom atom = mol.getAtom(j);
                    atom.setX(atom.getX() + shift);
                    placed[j] = true;
                }
            }
            rightEdge = right + shift;
        }
    }

    /**
     * Places ligand one bond length from atom, opposite the mean direction of atom's other
     * ligands, or to the right when there are none.
     */
    public static void setBestLigandPosition(MolAtom atom, MolAtom ligand) {
        double dx = 0;
        double dy = 0;
        for (int i = atom.getBondCount() - 1; i >= 0; i--) {
            MolAtom other = atom.getLigand(i);
            double length = Math.hypot(other.getX() - atom.getX(), other.getY() - atom.getY());
            if (other != ligand && length > 0) {
                dx -= (other.getX() - atom.getX()) / length;
                dy -= (other.getY() - atom.getY()) / length;
            }
        }
        double length = Math.hypot(dx, dy);
        if (length < 1e-6) {
            dx = 1;
            dy = 0;
            length = 1;
        }
        ligand.setX(atom.getX() + BOND_LENGTH * dx / length);
        ligand.setY(atom.getY() + BOND_LENGTH * dy / length);
    }
}
