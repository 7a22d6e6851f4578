// Stand-in for the host toolkit: a molecule with its Sgroups.
package beldetia.struc;

import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;

/**
 * A molecule graph that owns its atoms, bonds and Sgroups. A superatom Sgroup is shown by its
 * Sgroup atom once contracted; its atoms and inner bonds then stay in the Sgroup only.
 */
public class Molecule extends MoleculeGraph {

    private String name = null;
    private ValenceCheckState valenceCheckState = ValenceCheckState.FULL;
    private boolean guiContracted = false;
    final ArrayList<Sgroup> sgroups = new ArrayList<Sgroup>();

    public void add(MolAtom atom) {
        atoms.add(atom);
        atom.parent = this;
    }

    /**
     * Adds the bond and registers it with both of its atoms.
     */
    public void add(MolBond bond) {
        bonds.add(bond);
        bond.parent = this;
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void clearForImport(String format) {
        atoms.clear();
        bonds.clear();
        sgroups.clear();
        name = null;
    }

    public void setValenceCheckState(ValenceCheckState state) {
        valenceCheckState = state;
    }

    /**
     * Changes nothing: the stand-in has no valence model.
     */
    public void valenceCheck() {
    }

    public boolean isGUIContracted() {
        return guiContracted;
    }

    public void setGUIContracted(boolean contracted) {
        guiContracted = contracted;
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    /**
     * With add true, puts the atom in the Sgroup and the Sgroup in this molecule if it is new;
     * otherwise takes the atom out of the Sgroup.
     */
    public void setSgroupParent(MolAtom atom, Sgroup sgroup, boolean add) {
        if (!add) {
            sgroup.atoms.remove(atom);
            return;
        }
        if (!sgroup.hasAtom(atom)) {
            sgroup.atoms.add(atom);
        }
        if (!sgroups.contains(sgroup)) {
            sgroups.add(sgroup);
        }
    }

    /**
     * Moves the atoms, bonds and Sgroups of m into this molecule.
     */
    public void fuse(Molecule m) {
        for (MolAtom atom : m.atoms) {
            add(atom);
        }
        for (MolBond bond : m.bonds) {
            bonds.add(bond);
            bond.parent = this;
        }
        sgroups.addAll(m.sgroups);
        m.atoms.clear();
        m.bonds.clear();
        m.sgroups.clear();
    }

    /**
     * Puts the Sgroup atom of each superatom Sgroup at the place of its first atom, in place of
     * its atoms and inner bonds.
     */
    public void contractSgroups() {
        for (Sgroup sgroup : sgroups) {
            if (sgroup instanceof SuperatomSgroup && sgroup.getAtomCount() > 0) {
                int at = atoms.indexOf(sgroup.getAtom(0));
                for (MolAtom atom : sgroup.atoms) {
                    atoms.remove(atom);
                    bonds.removeAll(atom.bonds);
                }
                MolAtom sgroupAtom = ((SuperatomSgroup)sgroup).getSgroupAtom();
                atoms.add(at, sgroupAtom);
                sgroupAtom.parent = this;
            }
        }
    }

    /**
     * One new molecule per connected component, with its atoms, bonds and the Sgroups on them
     * moved in. A superatom Sgroup goes with its Sgroup atom.
     */
    public Molecule[] convertToFrags() {
        int[] ids = findComponentIds();
        int count = 0;
        for (int id : ids) {
            count = Math.max(count, id + 1);
        }
        Molecule[] frags = new Molecule[count];
        for (int i = 0; i < count; i++) {
            frags[i] = new Molecule();
        }
        for (int i = 0; i < ids.length; i++) {
            frags[ids[i]].add(atoms.get(i));
        }
        for (MolBond bond : bonds) {
            Molecule frag = frags[ids[indexOf(bond.getAtom1())]];
            frag.bonds.add(bond);
            bond.parent = frag;
        }
        for (Sgroup sgroup : sgroups) {
            MolAtom anchor = (sgroup instanceof SuperatomSgroup) ? ((SuperatomSgroup)sgroup).getSgroupAtom() : sgroup.getAtom(0);
            frags[ids[indexOf(anchor)]].sgroups.add(sgroup);
        }
        atoms.clear();
        bonds.clear();
        sgroups.clear();
        return frags;
    }

    public int[] getFragIds(int options) {
        return findComponentIds();
    }
}
