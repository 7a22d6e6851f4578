// Stand-in for the host toolkit: a graph of atoms and bonds.
package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Atom and bond lists. A graph made by this class itself (a graph union) does not own what it
 * lists: atoms and bonds keep the parent they were added to.
 */
public class MoleculeGraph {

    public enum ValenceCheckState { OFF, FULL }

    final ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
    final ArrayList<MolBond> bonds = new ArrayList<MolBond>();
    /**
     * The RgMolecule of an R-group member, null otherwise.
     */
    MoleculeGraph parentGraph = null;

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * Returns -1 when the atom is not in this graph.
     */
    public int indexOf(MolAtom atom) {
        for (int i = atoms.size() - 1; i >= 0; i--) {
            if (atoms.get(i) == atom) {
                return i;
            }
        }
        return -1;
    }

    public MoleculeGraph getParent() {
        return parentGraph;
    }

    public MoleculeGraph getGraphUnion() {
        return this;
    }

    /**
     * Numbers the connected components, by this graph's bonds, in the order of their first atoms.
     */
    public int[] findComponentIds() {
        Map<MolAtom, Integer> index = new IdentityHashMap<MolAtom, Integer>();
        for (int i = 0; i < atoms.size(); i++) {
            index.put(atoms.get(i), i);
        }
        int[] link = new int[atoms.size()];
        for (int i = 0; i < link.length; i++) {
            link[i] = i;
        }
        for (MolBond bond : bonds) {
            Integer i1 = index.get(bond.getAtom1());
            Integer i2 = index.get(bond.getAtom2());
            if (i1 != null && i2 != null) {
                link[root(link, i1)] = root(link, i2);
            }
        }
        int[] ids = new int[link.length];
        int[] idOfRoot = new int[link.length];
        Arrays.fill(idOfRoot, -1);
        int count = 0;
        for (int i = 0; i < link.length; i++) {
            int r = root(link, i);
            if (idOfRoot[r] == -1) {
                idOfRoot[r] = count++;
            }
            ids[i] = idOfRoot[r];
        }
        return ids;
    }

    private static int root(int[] link, int i) {
        while (link[i] != i) {
            i = link[i];
        }
        return i;
    }

    /**
     * Removes the atom and its bonds, from this graph and from the atoms at their other ends.
     */
    public void removeAtom(MolAtom atom) {
        for (MolBond bond : new ArrayList<MolBond>(atom.bonds)) {
            bond.getOtherAtom(atom).bonds.remove(bond);
            bonds.remove(bond);
        }
        atom.bonds.clear();
        atoms.remove(atom);
    }
}
