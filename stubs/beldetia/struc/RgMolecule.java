// Stand-in for the host toolkit: a Markush molecule with R-groups.
package beldetia.struc;

import java.util.ArrayList;

/**
 * Its own atoms are the root structure; each R-group holds member molecules, kept in order of
 * first addition.
 */
public class RgMolecule extends Molecule {

    private final ArrayList<Integer> rgroupIds = new ArrayList<Integer>();
    private final ArrayList<ArrayList<Molecule>> rgroups = new ArrayList<ArrayList<Molecule>>();

    public RgMolecule getRoot() {
        return this;
    }

    @Override
    public void clearForImport(String format) {
        super.clearForImport(format);
        rgroupIds.clear();
        rgroups.clear();
    }

    public void addRgroup(int rid, Molecule member) {
        int i = rgroupIds.indexOf(rid);
        if (i == -1) {
            rgroupIds.add(rid);
            rgroups.add(new ArrayList<Molecule>());
            i = rgroups.size() - 1;
        }
        rgroups.get(i).add(member);
        member.parentGraph = this;
    }

    public int getRgroupCount() {
        return rgroups.size();
    }

    public int getRgroupMemberCount(int i) {
        return rgroups.get(i).size();
    }

    public Molecule getRgroupMember(int i, int j) {
        return rgroups.get(i).get(j);
    }

    /**
     * The id of the R-group whose member holds the atom, in its graph or in one of its Sgroups;
     * -1 otherwise.
     */
    public int rgroupIdOf(MolAtom atom) {
        for (int i = 0; i < rgroups.size(); i++) {
            for (Molecule member : rgroups.get(i)) {
                if (member.indexOf(atom) != -1 || member.sgroups.stream().anyMatch(sg -> sg.hasAtom(atom))) {
                    return rgroupIds.get(i);
                }
            }
        }
        return -1;
    }

    /**
     * A new graph of the root atoms and bonds, then those of each R-group's members in order. It
     * does not follow later edits.
     */
    @Override
    public MoleculeGraph getGraphUnion() {
        MoleculeGraph union = new MoleculeGraph();
        union.atoms.addAll(atoms);
        union.bonds.addAll(bonds);
        for (ArrayList<Molecule> members : rgroups) {
            for (Molecule member : members) {
                union.atoms.addAll(member.atoms);
                union.bonds.addAll(member.bonds);
            }
        }
        return union;
    }

    /**
     * Removes the atom from the root or from the member that holds it.
     */
    @Override
    public void removeAtom(MolAtom atom) {
        if (indexOf(atom) != -1) {
            super.removeAtom(atom);
            return;
        }
        for (ArrayList<Molecule> members : rgroups) {
            for (Molecule member : members) {
                if (member.indexOf(atom) != -1) {
                    member.removeAtom(atom);
                    return;
                }
            }
        }
    }
}
