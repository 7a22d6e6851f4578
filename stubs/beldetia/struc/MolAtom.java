// Stand-in for the host toolkit: an atom with its properties, query properties and bonds.
package beldetia.struc;

import org.openscience.cdk.config.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An atom of a molecule graph. Besides the elements, 131 is a marker, 134 an R-atom, 135 an
 * Sgroup atom, 136 a pseudo (alias) atom, 137 a multicenter central atom and 138 an R-group
 * attachment point.
 */
public class MolAtom {

    private int atno;
    private int charge = 0;
    private int implicitHcount = 0;
    private int massno = 0;
    private double x = 0;
    private double y = 0;
    private int rgroup = 0;
    private int attachmentPointOrder = 0;
    private String aliasstr = null;
    private String extraLabel = null;
    private boolean specIsotopeSymbolUsed = false;
    private final Map<String, Object> qprops = new LinkedHashMap<String, Object>();
    private final Map<String, Object> properties = new HashMap<String, Object>();
    final ArrayList<MolBond> bonds = new ArrayList<MolBond>();
    MoleculeGraph parent = null;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String aliasstr) {
        this.aliasstr = aliasstr;
    }

    public boolean isPseudo() {
        return atno == 136;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(String extraLabel) {
        this.extraLabel = extraLabel;
    }

    /**
     * Makes a hydrogen deuterium ("D") or tritium ("T"), shown by that symbol.
     */
    public void setForSpecIsotopeSymbol(String symbol) {
        massno = "D".equals(symbol) ? 2 : 3;
        specIsotopeSymbolUsed = true;
    }

    public boolean isSpecIsotopeSymbolUsed() {
        return specIsotopeSymbolUsed;
    }

    /**
     * The order of an R-group attachment point (atom 138).
     */
    public int getRgroupAttachmentPointOrder() {
        return attachmentPointOrder;
    }

    public void setRgroupAttachmentPointOrder(int order) {
        attachmentPointOrder = order;
    }

    /**
     * A null value removes the query property.
     */
    public void setQProp(String key, Object value) {
        if (value == null) {
            qprops.remove(key);
        } else {
            qprops.put(key, value);
        }
    }

    public Object getQProp(String key) {
        return qprops.get(key);
    }

    /**
     * Returns -1 when the query property is absent.
     */
    public int getQPropAsInt(String key) {
        Object value = qprops.get(key);
        return (value == null) ? -1 : ((Number)value).intValue();
    }

    public String[] getQPropNames() {
        return qprops.keySet().toArray(new String[0]);
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void removeProperty(String key) {
        properties.remove(key);
    }

    /**
     * The graph that the atom was added to.
     */
    public MoleculeGraph getParent() {
        return parent;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * The other atom of bond i.
     */
    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public MolBond getBondTo(MolAtom atom) {
        for (MolBond bond : bonds) {
            if (bond.getOtherAtom(this) == atom) {
                return bond;
            }
        }
        return null;
    }

    /**
     * One more than the index of the bond to ligand, 0 when they are not bonded.
     */
    public int getLigandOrder(MolAtom ligand) {
        return bonds.indexOf(getBondTo(ligand)) + 1;
    }

    /**
     * Moves the bond to ligand to index order - 1. False when ligand is not bonded or order is
     * outside 1..bond count.
     */
    public boolean setLigandOrder(int order, MolAtom ligand) {
        MolBond bond = getBondTo(ligand);
        if (bond == null || order < 1 || order > bonds.size()) {
            return false;
        }
        bonds.remove(bond);
        bonds.add(order - 1, bond);
        return true;
    }

    /**
     * The short label: element symbol, alias, R-atom or attachment point.
     */
    protected String symbol() {
        switch (atno) {
            case 131: return "?";
            case 134: return "R" + rgroup;
            case 136: return aliasstr;
            case 137: return "*";
            case 138: return "AP" + attachmentPointOrder;
            default:
                return specIsotopeSymbolUsed ? (massno == 2 ? "D" : "T") : Elements.ofNumber(atno).symbol();
        }
    }

    @Override
    public String toString() {
        String sign = (charge > 0) ? "+" : "-";
        return symbol() + ((charge == 0) ? "" : sign + (Math.abs(charge) > 1 ? Math.abs(charge) : ""));
    }
}
