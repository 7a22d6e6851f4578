// Stand-in for the host toolkit: homology (generic group) aliases.
package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.Arrays;
import java.util.List;

public class HomologyConstants {

    private static final List<String> HOMOLOGY_ALIASES =
        Arrays.asList("ALK", "AKE", "AKY", "ARY", "CHK", "CYC", "HET", "XX");

    /**
     * True when a pseudo atom of the graph union has a homology alias, in any case.
     */
    public static boolean containsHomology(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = union.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = union.getAtom(i);
            if (atom.isPseudo() && atom.getAliasstr() != null
                    && HOMOLOGY_ALIASES.contains(atom.getAliasstr().toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * XX, in any case: the homology that stands for any group.
     */
    public static boolean isAnyGroup(String alias) {
        return "XX".equalsIgnoreCase(alias);
    }
}
