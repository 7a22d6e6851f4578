/*
 * Reads the first record of a VMN file, imports it with VMNImport and prints the molecule as text,
 * then does the same for every R-group member when the result is an RgMolecule. The import needs a
 * fixed order of calls: initMolImport with the record and path, then setOptions, then createMol,
 * and readMol last, which fills the molecule that createMol returned. print lists atoms with their
 * coordinates, an extra label and VMN_TEXTNOTES when present, bonds by 1-based atom numbers, and
 * Sgroups with their atom numbers and, for a repeating unit, its subscript.
 */
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.vmn.VMNImport;
import beldetia.marvin.io.formats.vmn.VMNRecordReader;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.io.FileInputStream;
import java.util.Locale;

/**
 * Reads a VMN file (with its .amn companion, if any) and prints the imported molecule, doing the
 * host program's part: opening the file, reading its record and importing it.
 * Usage: ReadVMN path [options]; option "o" turns the corrector off.
 */
public class ReadVMN {

    public static void main(String[] args) throws Exception {
        // Without a path the program exits with status 2 before any file is opened.
        if (args.length < 1) {
            System.err.println("usage: ReadVMN path [options]");
            System.exit(2);
        }
        MRecord record;
        // The path goes to the stream with the bytes, so the reader can look for a companion file
        // beside it. The try block closes the file once the first record is read, and the import
        // below uses only that record.
        try (MolInputStream in = new MolInputStream(new FileInputStream(args[0]), args[0])) {
            record = new VMNRecordReader(in, null).nextRecord();
        }
        VMNImport importer = new VMNImport();
        importer.initMolImport(record, args[0]);
        // A missing second argument passes null, which keeps the default options, with the
        // corrector on.
        importer.setOptions(args.length > 1 ? args[1] : null);
        Molecule mol = importer.createMol();
        importer.readMol(mol);
        System.out.println("name: " + mol.getName());
        print("root", mol);
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule)mol;
            // Indices i and j count R-groups and members from 0. The printed R number comes from
            // rgroupIdOf on the member's first atom, not from i, and member numbers start at 1.
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    Molecule member = rgmol.getRgroupMember(i, j);
                    print("R" + rgmol.rgroupIdOf(member.getAtom(0)) + " member " + (j + 1), member);
                }
            }
        }
    }

    private static void print(String title, Molecule mol) {
        System.out.println(title + ":");
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            // Locale.ROOT keeps a dot as the decimal point whatever the default locale is, so
            // (16.44, 13.23) prints the same everywhere. Each suffix is added only when its value
            // is non-null.
            System.out.printf(Locale.ROOT, "  atom %d %s (%.2f, %.2f)%s%s%n", i + 1, atom, atom.getX(), atom.getY(),
                atom.getExtraLabel() == null ? "" : " label: " + atom.getExtraLabel(),
                atom.getProperty("VMN_TEXTNOTES") == null ? "" : " notes: " + atom.getProperty("VMN_TEXTNOTES"));
        }
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond bond = mol.getBond(i);
            // indexOf plus one gives the same 1-based numbers that the atom lines print.
            System.out.println("  bond " + (mol.indexOf(bond.getAtom1()) + 1) + "-" + (mol.indexOf(bond.getAtom2()) + 1)
                + " type " + bond.getType());
        }
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sgroup = mol.getSgroup(i);
            StringBuilder atoms = new StringBuilder();
            for (int j = 0; j < sgroup.getAtomCount(); j++) {
                atoms.append(" ").append(mol.indexOf(sgroup.getAtom(j)) + 1);
            }
            // Only repeating units have a subscript; other Sgroup kinds print their class name and
            // atoms only.
            String subscript = (sgroup instanceof RepeatingUnitSgroup) ? " subscript " + ((RepeatingUnitSgroup)sgroup).getSubscript() : "";
            System.out.println("  sgroup " + sgroup.getClass().getSimpleName() + subscript + " atoms" + atoms);
        }
    }
}
