/*
 * Imports a record with only group 0 and checks that even then the result is an RgMolecule with no
 * R-groups, named after the mol ID. It also checks atom types, charge, implicit hydrogens, bond
 * types and how raw coordinates are scaled.
 */
package beldetia.marvin.io.formats.vmn;

import static beldetia.marvin.io.formats.vmn.VMNBytes.atom;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.junit.jupiter.api.Test;

class VMNImportTest {

    @Test
    void importsAPlainStructure() throws Exception {
        // Atom triples are (ligand, type, stereo): C2 has a single bond to C1 and a double bond to
        // the O, which has charge -1.
        Molecule mol = new VMNBytes("ETHANAL")
            .group(0, atom("C", 0, 3, 100, 150, 2, 1, 0), atom("C", 0, 1, 200, 150, 1, 1, 0, 3, 2, 0), atom("O", -1, 0, 200, 250, 2, 2, 0))
            .importMol(null);

        assertTrue(mol instanceof RgMolecule);
        assertEquals(0, ((RgMolecule)mol).getRgroupCount());
        // The ID is space-padded to 12 bytes, so the name is trimmed before comparing.
        assertEquals("ETHANAL", mol.getName().trim());
        assertEquals(3, mol.getAtomCount());
        assertEquals(2, mol.getBondCount());
        MolAtom c1 = mol.getAtom(0);
        MolAtom c2 = mol.getAtom(1);
        MolAtom o = mol.getAtom(2);
        assertEquals(6, c1.getAtno());
        assertEquals(8, o.getAtno());
        assertEquals(-1, o.getCharge());
        assertEquals(3, c1.getImplicitHcount());
        assertEquals(1, c2.getBondTo(c1).getType());
        assertEquals(2, c2.getBondTo(o).getType());
        // X is the raw value times 0.082224, so 200 gives 16.4448.
        assertEquals(0.08222399999999999 * 200, c2.getX(), 1e-9);
        // Y first subtracts 50, so 250 gives (250 - 50) * 0.066156 = 13.2312.
        assertEquals(0.06615599999999999 * (250 - 50), o.getY(), 1e-9);
    }
}
