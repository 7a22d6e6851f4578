package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupBracketGenerator;

/**
 * Sets VMN atom attributes on atoms. The values are kept in QProps named VMN_ and a suffix.
 */
public class VMNAttributeUtil {

    private static final String DEUTERIUM = "VMN_D";
    private static final String TRITIUM = "VMN_T";
    private static final String CARBON_RING = "VMN_CR";
    private static final String TEXT_NOTES = "VMN_TEXTNOTES"; // atom property

    /**
     * A DT value holds the deuterium count in its tens, e.g. 3 of 32.
     */
    public static int getDeuteriumCount(int dt) {
        return dt / 10;
    }

    /**
     * A DT value holds the tritium count in its units, e.g. 2 of 32.
     */
    public static int getTritiumCount(int dt) {
        return dt % 10;
    }

    public static void setDeuteriumTritium(MolAtom atom, int dcount, int tcount) {
        atom.setQProp(DEUTERIUM, dcount);
        atom.setQProp(TRITIUM, tcount);
    }

    public static void setCarbonRing(MolAtom atom, int value) {
        atom.setQProp(CARBON_RING, value);
    }

    /**
     * Puts the atom in a new repeating unit of its molecule, with subscript multiplier.
     */
    public static void setMultiplier(MolAtom atom, int multiplier) {
        Molecule mol = (Molecule)atom.getParent();
        RepeatingUnitSgroup sg = new RepeatingUnitSgroup(mol, "ht", 2);
        mol.setSgroupParent(atom, sg, true);
        SgroupBracketGenerator.generateBracketCoords(sg, 1);
        sg.setSubscript("" + multiplier);
    }

    /**
     * The bits of value under bit, 0 when none is set.
     */
    public static int getAttributeValue(int value, int bit) {
        return value & bit;
    }

    public static void setTextNotes(MolAtom atom, String text) {
        atom.putProperty(TEXT_NOTES, text);
    }
}
