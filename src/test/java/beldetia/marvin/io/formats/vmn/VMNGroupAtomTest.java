/*
 * Tests how atom type strings are read: residue names such as ALA and GLY, and COOH, become Sgroup
 * atoms whose expansions are checked atom by atom, while an unknown type such as CYC becomes an
 * alias atom. It also checks that the DL attribute adds a D- or L- prefix to a residue name, and
 * that group members built from Sgroup atoms get their attachment point on the Sgroup atom.
 */
package beldetia.marvin.io.formats.vmn;

import static beldetia.marvin.io.formats.vmn.VMNBytes.att;
import static beldetia.marvin.io.formats.vmn.VMNBytes.atom;
import static beldetia.marvin.io.formats.vmn.VMNBytes.bonds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Amino acid residues, abbreviated groups and alias atoms.
 */
class VMNGroupAtomTest {

    /**
     * The element symbols of the Sgroup's atoms and the types of their inner bonds.
     */
    private static List<String> expansion(MolAtom atom) {
        // The cast assumes an Sgroup atom. Each atom is listed in Sgroup order, followed by "b"
        // plus the type of each inner bond. A bond is counted only from its atom1 so it appears
        // once, and bonds to atoms outside the Sgroup are left out.
        SuperatomSgroup sgroup = ((SgroupAtom)atom).getSgroup();
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < sgroup.getAtomCount(); i++) {
            MolAtom a = sgroup.getAtom(i);
            found.add(a.toString());
            for (int j = 0; j < a.getBondCount(); j++) {
                if (sgroup.hasAtom(a.getLigand(j)) && sgroup.getAtom(i) == a.getBond(j).getAtom1()) {
                    found.add("b" + a.getBond(j).getType());
                }
            }
        }
        return found;
    }

    @Test
    void typesBecomeResiduesAbbreviatedGroupsAndAliases() throws Exception {
        Molecule mol = new VMNBytes("PEP")
            .group(0, atom("ALA", 0, 0, 100, 100, 2, 1, 0), atom("GLY", 0, 0, 120, 100, 1, 1, 0, 3, 1, 0),
                atom("COOH", 0, 0, 140, 100, 2, 1, 0, 4, 1, 0), atom("CYC", 0, 0, 160, 100, 3, 1, 0))
            .importMol(null);

        assertEquals(4, mol.getAtomCount());
        assertEquals("Ala", mol.getAtom(0).toString());
        assertEquals(Arrays.asList("N", "b1", "C", "b1", "b1", "C", "C", "b2", "O"), expansion(mol.getAtom(0)));
        assertEquals("Gly", mol.getAtom(1).toString());
        assertEquals(Arrays.asList("N", "b1", "C", "b1", "C", "b2", "O"), expansion(mol.getAtom(1)));
        assertEquals("COOH", mol.getAtom(2).toString());
        assertEquals(Arrays.asList("C", "b2", "b1", "O", "O"), expansion(mol.getAtom(2)));
        MolAtom cyc = mol.getAtom(3);
        // CYC is neither a residue nor a known group, so it stays one atom with atomic number 136
        // and alias "CYC".
        assertEquals(136, cyc.getAtno());
        assertEquals("CYC", cyc.getAliasstr());
        // The chain bonds between the four record atoms survive the expansion.
        for (int i = 0; i < 3; i++) {
            assertNotNull(mol.getAtom(i).getBondTo(mol.getAtom(i + 1)));
        }
    }

    @Test
    void dlAttributeNamesTheConfiguration() throws Exception {
        // Type case does not matter: "Ala", "ala" and "ALA" all give the residue. DL 2 adds the
        // prefix D- and DL 4 adds L-.
        assertEquals("Ala", new VMNBytes("DL").group(0, atom("Ala", 0, 0, 100, 100)).importMol(null).getAtom(0).toString());
        assertEquals("D-Ala", new VMNBytes("DL").group(0, atom("ala", 0, 0, 100, 100)).attribute("DL", 0, 1, 2)
            .importMol(null).getAtom(0).toString());
        assertEquals("L-Ala", new VMNBytes("DL").group(0, atom("ALA", 0, 0, 100, 100)).attribute("DL", 0, 1, 4)
            .importMol(null).getAtom(0).toString());
    }

    @Test
    void groupMembersGetAttachmentsOnTheirSgroupAtom() throws Exception {
        // COOH has attachments of order 1 and 2, so its atom 2 needs two connections, both to
        // scaffold atom 2.
        RgMolecule mol = (RgMolecule)new VMNBytes("MEM")
            .group(0, atom("C", 0, 3, 100, 100, 2, 1, 0), atom("ALA", 0, 0, 120, 100, 1, 1, 0, 3, 1, 0), atom("G1", 0, 0, 140, 100, 2, 1, 0))
            .group(1, atom("GLY", 0, 0, 160, 100, att(1, 1)), atom("COOH", 0, 0, 160, 140, bonds(att(1, 1), att(2, 1))))
            .connections(1, 1, 0, 2, 1, 2, 0, 2, 1, 2, 0, 2)
            .importMol(null);

        MolAtom r1 = mol.getAtom(2);
        assertSame(mol.getAtom(1), r1.getLigand(0));
        // Each member holds its Sgroup atom and one attachment point of order 1, bonded directly
        // to that Sgroup atom.
        for (int j = 0; j < 2; j++) {
            Molecule member = mol.getRgroupMember(0, j);
            assertEquals(2, member.getAtomCount());
            MolAtom ap = VMNRGroupTest.attachment(member);
            assertEquals(1, ap.getRgroupAttachmentPointOrder());
            assertSame(member.getAtom(0), ap.getLigand(0));
        }
    }
}
