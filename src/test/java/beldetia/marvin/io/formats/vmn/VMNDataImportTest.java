/*
 * Tests the AMN data that goes with a record, read from a companion file beside the VMN path or
 * from an inline block after the record. It checks how NU values look up that data: M keys make
 * repeating units and ALK keys make text notes. It also checks that moieties and MU multipliers
 * become repeating units, and that atom attributes end up on atoms as mass numbers, properties,
 * labels, explicit isotope atoms or QProps.
 */
package beldetia.marvin.io.formats.vmn;

import static beldetia.marvin.io.formats.vmn.VMNBytes.att;
import static beldetia.marvin.io.formats.vmn.VMNBytes.atom;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MRecordParseException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AMN data, atom attributes, repeating units, moieties and multipliers.
 */
class VMNDataImportTest {

    /**
     * The first token "RU" is the ID that repeatingUnits() writes, so the data applies to it. G0
     * and G1 switch group, and ALK1's value is trimmed to "C1-6 alkyl".
     */
    private static final String AMN = "RU\nG0\nM100=1-4\nALK1= C1-6 alkyl \nG1\nM100=2-5";

    /**
     * C1 (NU 100, DT 10) - C2 - ALK (NU 1) and C2 - G1; group 1 is a C with NU 100.
     */
    private static VMNBytes repeatingUnits() {
        // NU 100 on group 0 atom 1 and group 1 atom 1 matches the M100 keys, and NU 1 on the ALK
        // atom matches ALK1. DT 10 on atom 1 adds one deuterium. The O in group 1 has no bonds.
        return new VMNBytes("RU")
            .group(0, atom("C", 0, 2, 100, 100, 2, 1, 0), atom("C", 0, 1, 120, 100, 1, 1, 0, 3, 1, 0, 4, 1, 0),
                atom("ALK", 0, 0, 140, 100, 2, 1, 0), atom("G1", 0, 0, 120, 120, 2, 1, 0))
            .group(1, atom("C", 0, 3, 160, 100, att(1, 1)), atom("O", 0, 1, 160, 140))
            .connections(1, 1, 0, 2)
            .attribute("NU", 0, 1, 100)
            .attribute("DT", 0, 1, 10)
            .attribute("NU", 0, 3, 1)
            .attribute("NU", 1, 1, 100);
    }

    /**
     * Returns the single repeating unit, or null when there is none, and fails the test if a
     * second one is found.
     */
    private static RepeatingUnitSgroup onlyRepeatingUnit(Molecule mol) {
        RepeatingUnitSgroup found = null;
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            if (mol.getSgroup(i) instanceof RepeatingUnitSgroup) {
                assertNull(found);
                found = (RepeatingUnitSgroup)mol.getSgroup(i);
            }
        }
        return found;
    }

    @Test
    void companionAmnFileIsReadAndAddedToTheMolBytes(@TempDir Path dir) throws Exception {
        // These bytes have no inline AMN, so any data must come from the companion file.
        byte[] bytes = repeatingUnits().bytes();
        for (String name : new String[] {"x", "X"}) {
            String ext = name.equals("x") ? ".amn" : ".AMN";
            Files.write(dir.resolve(name + ext), AMN.getBytes(StandardCharsets.US_ASCII));
            // The stream path is the .vmn or .VMN sibling with the same case, so the reader finds
            // the companion file whose extension case matches.
            VMNRecord record = VMNBytes.read(VMNBytes.stream(bytes, dir.resolve(name + ext.replace("AMN", "VMN").replace("amn", "vmn")).toString()));
            assertEquals("2-5", record.data.getValue(1, "M100"));
            // getMolBytes returns the record followed by an appended AMN block in the layout
            // VMNBytes.amn writes: "AMN:", a 4-byte little-endian length (here below 256, so the
            // upper three bytes are 0) and the text.
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.writeBytes(bytes);
            expected.writeBytes("AMN:".getBytes(StandardCharsets.US_ASCII));
            expected.writeBytes(new byte[] {(byte)AMN.length(), 0, 0, 0});
            expected.writeBytes(AMN.getBytes(StandardCharsets.US_ASCII));
            assertArrayEquals(expected.toByteArray(), record.getMolBytes());
            // The file is deleted so the upper-case pass cannot find the lower-case file.
            Files.delete(dir.resolve(name + ext));
        }
    }

    @Test
    void inlineAmnIsReadWhenItsIdMatches() throws Exception {
        // An inline block is used when its first token equals the record's ID, "RU".
        assertEquals("1-4", repeatingUnits().amn(AMN.length(), AMN).read().data.getValue(0, "M100"));
        String other = "OTHER\nG0\nM100=1-4\n";
        // A block headed by another ID is ignored, so M100 makes no repeating unit.
        RgMolecule mol = (RgMolecule)repeatingUnits().amn(other.length(), other).importMol(null);
        assertNull(onlyRepeatingUnit(mol));
        // A length of -5 is written as the bytes FB FF FF FF, and reading it throws.
        assertThrows(MRecordParseException.class, () -> repeatingUnits().amn(-5, "RU\nG0\nM1=2").read());
    }

    @Test
    void numerotationsMakeRepeatingUnitsAndHomologyNotes() throws Exception {
        RgMolecule mol = (RgMolecule)repeatingUnits().amn(AMN.length(), AMN).importMol(null);

        // "1-4" comes from M100 in G0. The unit holds C1 and its deuterium, which is added after
        // the four group 0 atoms and so sits at index 4.
        RepeatingUnitSgroup root = onlyRepeatingUnit(mol);
        assertEquals("1-4", root.getSubscript());
        MolAtom c1 = mol.getAtom(0);
        MolAtom deuterium = mol.getAtom(4);
        assertTrue(deuterium.isSpecIsotopeSymbolUsed());
        assertSame(c1, deuterium.getLigand(0));
        assertEquals(2, root.getAtomCount());
        assertTrue(root.hasAtom(c1) && root.hasAtom(deuterium));
        assertEquals("C1-6 alkyl", mol.getAtom(2).getProperty("VMN_TEXTNOTES"));
        // The member's unit takes "2-5" from G1's M100 and holds only the member's carbon.
        Molecule member = mol.getRgroupMember(0, 0);
        RepeatingUnitSgroup inMember = onlyRepeatingUnit(member);
        assertEquals("2-5", inMember.getSubscript());
        assertEquals(1, inMember.getAtomCount());
        assertSame(member.getAtom(0), inMember.getAtom(0));

        // Without AMN data, NU values make neither units nor notes.
        mol = (RgMolecule)repeatingUnits().importMol(null);
        assertNull(onlyRepeatingUnit(mol));
        assertNull(mol.getAtom(2).getProperty("VMN_TEXTNOTES"));
    }

    @Test
    void moietiesRepeatTheFragmentOfTheirFirstAtom() throws Exception {
        // Two fragments, C-C and a lone O, numbered 1 to 3.
        VMNBytes twoFragments = new VMNBytes("MOI")
            .group(0, atom("C", 0, 3, 100, 100, 2, 1, 0), atom("C", 0, 3, 120, 100, 1, 1, 0), atom("O", 0, 2, 160, 100));
        // The triple (3, 1, 3) makes a unit "1-3" on the fragment of atom 3, the O. The triple (1,
        // 1, 1) adds no second unit, because onlyRepeatingUnit would fail on one.
        Molecule mol = twoFragments.moieties(3, 1, 3, 1, 1, 1).importMol(null);

        RepeatingUnitSgroup moiety = onlyRepeatingUnit(mol);
        assertEquals("1-3", moiety.getSubscript());
        assertEquals(1, moiety.getAtomCount());
        assertEquals(8, moiety.getAtom(0).getAtno());
        // moieties replaces the earlier triples. Atom 9 does not exist in a three-atom record, so
        // the import throws.
        MolFormatException e = assertThrows(MolFormatException.class, () -> twoFragments.moieties(9, 1, 3).importMol(null));
        assertTrue(e.getMessage().contains("Moiety atom reference is out of range"));
    }

    @Test
    void multipliersRepeatTheirAtomInScaffoldAndMember() throws Exception {
        // MU 3 on group 0 atom 1 and MU 2 on group 1 atom 2 each put that atom alone in a unit
        // whose subscript is the value. The raw -257 is att(1, 1), since -(1 * 256 + 1) = -257.
        RgMolecule mol = (RgMolecule)new VMNBytes("MU")
            .group(0, atom("C", 0, 3, 100, 100, 2, 1, 0), atom("G1", 0, 0, 120, 100, 1, 1, 0))
            .group(1, atom("O", 0, 0, 160, 100, 2, 1, 0, 0, -257, 0), atom("C", 0, 3, 180, 100, 1, 1, 0))
            .connections(1, 1, 0, 1)
            .attribute("MU", 0, 1, 3)
            .attribute("MU", 1, 2, 2)
            .importMol(null);

        RepeatingUnitSgroup root = onlyRepeatingUnit(mol);
        assertEquals("3", root.getSubscript());
        assertSame(mol.getAtom(0), root.getAtom(0));
        Molecule member = mol.getRgroupMember(0, 0);
        RepeatingUnitSgroup inMember = onlyRepeatingUnit(member);
        assertEquals("2", inMember.getSubscript());
        assertSame(member.getAtom(1), inMember.getAtom(0));
    }

    @Test
    void atomAttributesReachTheAtoms() throws Exception {
        // The AM attributes on group 5 and on atom 9 point nowhere and are passed over without an
        // error, so C keeps mass number 13.
        Molecule mol = new VMNBytes("ATTR")
            .group(0, atom("C", 0, 0, 100, 100, 2, 1, 0), atom("ALK", 0, 0, 120, 100, 1, 1, 0))
            .attribute("AM", 0, 1, 13)
            .attribute("AV", 0, 1, 4)
            .attribute("SP", 0, 1, 2)
            .attribute("PA", 0, 1, 20)
            .attribute("DT", 0, 1, 21)
            .attribute("DT", 0, 2, 21)
            .attribute("CR", 0, 2, 1)
            .attribute("AM", 5, 1, 14)
            .attribute("AM", 0, 9, 14)
            .importMol(null);

        MolAtom c = mol.getAtom(0);
        assertEquals(13, c.getMassno());
        assertEquals(4, c.getProperty("AV"));
        // SP and PA values land in the extra label instead of in properties.
        assertEquals("SP=2; PA: MC EG", c.getExtraLabel());
        // DT 21 on C adds 21 / 10 = 2 deuterium and 21 % 10 = 1 tritium as explicit atoms, so the
        // count is 2 + 3 = 5.
        assertEquals(5, mol.getAtomCount());
        String isotopes = "";
        // The added atoms come after the two record atoms, deuterium first, and each is placed
        // 1.54 from C.
        for (int i = 2; i < 5; i++) {
            MolAtom h = mol.getAtom(i);
            assertTrue(h.isSpecIsotopeSymbolUsed());
            assertSame(c, h.getLigand(0));
            assertEquals(1.54, Math.hypot(h.getX() - c.getX(), h.getY() - c.getY()), 1e-9);
            isotopes += h;
        }
        assertEquals("DDT", isotopes);
        // On the ALK atom the same DT 21 adds no atoms and is kept only as VMN_D and VMN_T QProps,
        // with CR in VMN_CR.
        MolAtom alk = mol.getAtom(1);
        assertEquals(1, alk.getBondCount());
        assertEquals(2, alk.getQPropAsInt("VMN_D"));
        assertEquals(1, alk.getQPropAsInt("VMN_T"));
        assertEquals(1, alk.getQPropAsInt("VMN_CR"));
    }
}
