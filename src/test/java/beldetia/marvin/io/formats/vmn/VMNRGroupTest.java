/*
 * Tests R-group import. Groups after 0 become members of an R-group whose G atom in the parent
 * turns into an R atom with atomic number 134. Each attachment becomes a member atom with atomic
 * number 138, and its order and bond type come from the connection table. Other tests cover nested
 * groups, attachments whose parent cannot be found, position variations that become multicenter
 * Sgroups, and references that make the import fail.
 */
package beldetia.marvin.io.formats.vmn;

import static beldetia.marvin.io.formats.vmn.VMNBytes.att;
import static beldetia.marvin.io.formats.vmn.VMNBytes.atom;
import static beldetia.marvin.io.formats.vmn.VMNBytes.bonds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import org.junit.jupiter.api.Test;

class VMNRGroupTest {

    /**
     * The scaffold C-C-G1, G1 bonded to the second carbon.
     */
    private static VMNBytes scaffold(String molID) {
        // G1 is atom 3 and is bonded to the second carbon. Group members connect to it as parent
        // atom 2.
        return new VMNBytes(molID)
            .group(0, atom("C", 0, 3, 100, 100, 2, 1, 0), atom("C", 0, 2, 120, 100, 1, 1, 0, 3, 1, 0), atom("G1", 0, 0, 140, 100, 2, 1, 0));
    }

    /**
     * The only attachment point (atom 138) of a member.
     */
    static MolAtom attachment(Molecule member) {
        // Also used by the corrector and group atom tests. It fails if a member has more than one
        // atom with atomic number 138.
        MolAtom found = null;
        for (int i = 0; i < member.getAtomCount(); i++) {
            if (member.getAtom(i).getAtno() == 138) {
                assertNull(found);
                found = member.getAtom(i);
            }
        }
        return found;
    }

    @Test
    void groupFragmentsBecomeMembersWithAttachments() throws Exception {
        // Two one-atom fragments in group 1 become two members of the same R-group, in record
        // order.
        RgMolecule mol = (RgMolecule)scaffold("RG")
            .group(1, atom("O", 0, 1, 160, 100, att(1, 1)), atom("N", 0, 2, 160, 120, att(1, 1)))
            .connections(1, 1, 0, 2, 1, 2, 0, 2)
            .importMol(null);

        assertEquals(1, mol.getRgroupCount());
        assertEquals(2, mol.getRgroupMemberCount(0));
        assertEquals(1, mol.rgroupIdOf(mol.getRgroupMember(0, 0).getAtom(0)));
        for (int j = 0; j < 2; j++) {
            MolAtom ap = attachment(mol.getRgroupMember(0, j));
            assertEquals(1, ap.getRgroupAttachmentPointOrder());
            assertEquals(1, ap.getBond(0).getType());
        }
        assertEquals(8, mol.getRgroupMember(0, 0).getAtom(0).getAtno());
        assertEquals(7, mol.getRgroupMember(0, 1).getAtom(0).getAtno());
        MolAtom r1 = mol.getAtom(2);
        // G1 becomes an R atom with atomic number 134, bonded to the carbon as its ligand of order
        // 1.
        assertEquals(134, r1.getAtno());
        assertSame(mol.getAtom(1), r1.getLigand(0));
        assertEquals(1, r1.getLigandOrder(mol.getAtom(1)));
    }

    @Test
    void nestedRedirectResolvesThroughTheParentAttachment() throws Exception {
        // Parent atom -1 in (2, 1, 1, -1) is resolved through group 1's own attachment: the R2
        // atom in member G1 bonds to that attachment point.
        RgMolecule mol = (RgMolecule)scaffold("NEST")
            .group(1, atom("G2", 0, 0, 160, 100, att(1, 1)))
            .group(2, atom("O", 0, 1, 180, 100, att(1, 1)))
            .connections(1, 1, 0, 2, 2, 1, 1, -1)
            .importMol(null);

        Molecule g1 = mol.getRgroupMember(0, 0);
        Molecule g2 = mol.getRgroupMember(1, 0);
        MolAtom r2 = g1.getAtom(0);
        MolAtom g1Attachment = attachment(g1);
        assertEquals(1, attachment(g2).getRgroupAttachmentPointOrder());
        assertSame(g1Attachment, r2.getLigand(0));
        assertEquals(1, r2.getLigandOrder(g1Attachment));
        // No atom in the graph union keeps an RLIGAND property after the import.
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            assertNull(union.getAtom(i).getProperty("RLIGAND"));
        }
    }

    @Test
    void unresolvableParentsGiveUnknownParentAttachments() throws Exception {
        // parentAtom 0
        RgMolecule mol = (RgMolecule)scaffold("UNK0")
            .group(1, atom("O", 0, 1, 160, 100, att(1, 2)))
            .connections(1, 1, 0, 0)
            .importMol("o");
        MolAtom ap = attachment(mol.getRgroupMember(0, 0));
        assertEquals(1, ap.getRgroupAttachmentPointOrder());
        assertEquals(2, ap.getBond(0).getType());
        // the connection of order 2 belongs to another child group
        mol = (RgMolecule)scaffold("UNKC")
            .group(1, atom("O", 0, 1, 160, 100, att(2, 3)))
            .connections(1, 1, 0, 2, 2, 1, 0, 2)
            .importMol("o");
        ap = attachment(mol.getRgroupMember(0, 0));
        assertEquals(2, ap.getRgroupAttachmentPointOrder());
        assertEquals(3, ap.getBond(0).getType());
    }

    @Test
    void positionVariationsBecomeMulticenterSgroups() throws Exception {
        // The G1 atom has no bonds in the record; its only bond comes from a position variation.
        RgMolecule mol = (RgMolecule)new VMNBytes("PV")
            .group(0, atom("C", 0, 3, 100, 100, 2, 1, 0), atom("C", 0, 2, 120, 100, 1, 1, 0, 3, 1, 0), atom("C", 0, 3, 140, 100, 2, 1, 0),
                atom("G1", 0, 0, 120, 140))
            .group(1, atom("O", 0, 1, 160, 100, att(1, 1)))
            .connections(1, 1, 0, 0)
            .posvar(new int[] {1, 2}, 1)
            .posvar(new int[] {1, 9}, 1)
            .posvar(new int[] {3}, 7)
            .importMol(null);

        assertEquals(2, mol.getSgroupCount());
        MulticenterSgroup first = (MulticenterSgroup)mol.getSgroup(0);
        assertEquals(14, first.getType());
        assertEquals(2, first.getAtomCount());
        assertTrue(first.hasAtom(mol.getAtom(0)) && first.hasAtom(mol.getAtom(1)));
        // The central atom of the first Sgroup is bonded to the R1 atom, mol atom 3.
        assertSame(mol.getAtom(3), first.getCentralAtom().getLigand(0));
        MulticenterSgroup noRAtom = (MulticenterSgroup)mol.getSgroup(1);
        assertTrue(noRAtom.hasAtom(mol.getAtom(2)));
        assertEquals(0, noRAtom.getCentralAtom().getBondCount());
    }

    @Test
    void badGroupReferencesFailTheImport() {
        // An order-2 attachment needs a second connection, but the table has one, so the import
        // fails citing index 1.
        MolFormatException e = assertThrows(MolFormatException.class, () -> scaffold("E1")
            .group(1, atom("O", 0, 1, 160, 100, att(2, 1)))
            .connections(1, 1, 0, 2)
            .importMol(null));
        assertTrue(e.getMessage().contains("connection table index 1 is out of range"), e.getMessage());
        // Parent group 5 does not exist in this record.
        e = assertThrows(MolFormatException.class, () -> scaffold("E2")
            .group(1, atom("O", 0, 1, 160, 100, att(1, 1)))
            .connections(1, 1, 5, 1)
            .importMol(null));
        assertTrue(e.getMessage().contains("invalid parent group ID in connection table: 5"), e.getMessage());
        // The bond to ligand 2 points past the end of a one-atom group, so the import fails.
        e = assertThrows(MolFormatException.class, () -> scaffold("E3")
            .group(1, atom("O", 0, 1, 160, 100, bonds(new int[] {2, 1, 0}, att(1, 1))))
            .connections(1, 1, 0, 2)
            .importMol(null));
        assertTrue(e.getMessage().contains("Invalid group atom index in R1: 1"), e.getMessage());
    }
}
