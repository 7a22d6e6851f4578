// Stand-in for the host toolkit: R-atom lookups on a snapshot of an R-group molecule.
package beldetia.enumeration.homology;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

public class StaticRgMoleculeUtil {

    private final RgMolecule rgmol;
    private final MoleculeGraph union;

    public StaticRgMoleculeUtil(RgMolecule rgmol) {
        this.rgmol = rgmol;
        this.union = rgmol.getGraphUnion();
    }

    /**
     * The snapshot indexes of the R-atoms for the R-group that holds atom i; empty for a root
     * atom.
     */
    public IntVector getParentIndexes(int i) {
        IntVector parents = new IntVector();
        int rid = rgmol.rgroupIdOf(union.getAtom(i));
        if (rid == -1) {
            return parents;
        }
        for (int j = 0; j < union.getAtomCount(); j++) {
            MolAtom atom = union.getAtom(j);
            if (atom.getAtno() == 134 && atom.getRgroup() == rid) {
                parents.add(j);
            }
        }
        return parents;
    }
}
