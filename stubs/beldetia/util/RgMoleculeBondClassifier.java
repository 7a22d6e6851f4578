// Stand-in for the host toolkit: ring membership of atoms in an R-group molecule.
package beldetia.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * Classifies the atoms of a molecule's graph union by whether they lie on a ring, taking into
 * account rings that close only where an R-group member is used.
 */
public class RgMoleculeBondClassifier {

    public enum RingMembership { TRUE, FALSE, UNKNOWN }

    private MoleculeGraph union = null;

    public void classify(Molecule mol) {
        union = mol.getGraphUnion();
    }

    /**
     * TRUE when a bond of the atom lies on a cycle of the union; UNKNOWN when none does but one
     * would if the attachment points (138) of its R-group member were one atom; FALSE otherwise.
     */
    public RingMembership getRingmembershipOfAtom(int unionIndex) {
        MolAtom atom = union.getAtom(unionIndex);
        if (onCycle(atom, new HashSet<MolAtom>())) {
            return RingMembership.TRUE;
        }
        Set<MolAtom> attachments = new HashSet<MolAtom>();
        MoleculeGraph member = atom.getParent();
        if (member != null && member.getParent() != null) {
            for (int i = member.getAtomCount() - 1; i >= 0; i--) {
                if (member.getAtom(i).getAtno() == 138) {
                    attachments.add(member.getAtom(i));
                }
            }
        }
        return (attachments.size() > 1 && onCycle(atom, attachments)) ? RingMembership.UNKNOWN : RingMembership.FALSE;
    }

    /**
     * Whether some bond of the atom has its other end reachable without it, the merged atoms
     * counting as one.
     */
    private boolean onCycle(MolAtom atom, Set<MolAtom> merged) {
        for (int i = atom.getBondCount() - 1; i >= 0; i--) {
            MolBond skipped = atom.getBond(i);
            Set<MolAtom> seen = new HashSet<MolAtom>();
            ArrayDeque<MolAtom> queue = new ArrayDeque<MolAtom>();
            queue.add(atom);
            while (!queue.isEmpty()) {
                MolAtom a = queue.poll();
                if (!seen.add(a)) {
                    continue;
                }
                if (a == atom.getLigand(i)) {
                    return true;
                }
                if (merged.contains(a)) {
                    queue.addAll(merged);
                }
                for (int j = a.getBondCount() - 1; j >= 0; j--) {
                    if (a.getBond(j) != skipped) {
                        queue.add(a.getLigand(j));
                    }
                }
            }
        }
        return false;
    }
}
