/*
 * Tests the corrector that VMNImport runs by default and that option "o" turns off. faults()
 * builds one record with five faults, and the first test checks each result with the corrector on
 * and with it off. A further test expects a homology atom with unclear ring membership to make the
 * import throw. The last test captures the corrector's FINE log and checks the atom labels that
 * VMNImport's FINEST logging level adds.
 */
package beldetia.marvin.io.formats.vmn;

import static beldetia.marvin.io.formats.vmn.VMNBytes.att;
import static beldetia.marvin.io.formats.vmn.VMNBytes.atom;
import static beldetia.marvin.io.formats.vmn.VMNBytes.bonds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class VMNCorrectorTest {

    /**
     * C0-C2, a six-ring C2..C6-ALK, C1 alias on C3, G1 (DT 10) double-bonded to C4; group 1 an O
     * with a single attachment of order 1 and an unknown parent.
     */
    private static VMNBytes faults() {
        // Bond triples name ligands by 1-based atom number within the group. Atoms 2 to 7 form the
        // ring, and its last member is the ALK atom. Connection (1, 1, 0, 0) gives the group 1
        // attachment parent atom 0, which is unknown. DT 10 on atom 9 asks for one deuterium (10 /
        // 10) and no tritium.
        return new VMNBytes("FAULTS")
            .group(0, atom("C0", 0, 0, 100, 100, 2, 1, 0),
                atom("C", 0, 0, 120, 100, 1, 1, 0, 3, 1, 0, 7, 1, 0),
                atom("C", 0, 0, 130, 120, 2, 1, 0, 4, 1, 0, 8, 1, 0),
                atom("C", 0, 0, 150, 120, 3, 1, 0, 5, 1, 0, 9, 2, 0),
                atom("C", 0, 2, 160, 100, 4, 1, 0, 6, 1, 0),
                atom("C", 0, 2, 150, 80, 5, 1, 0, 7, 1, 0),
                atom("ALK", 0, 0, 130, 80, 6, 1, 0, 2, 1, 0),
                atom("C1", 0, 0, 120, 140, 3, 1, 0),
                atom("G1", 0, 0, 170, 140, 4, 2, 0))
            .group(1, atom("O", 0, 1, 200, 100, att(1, 1)))
            .connections(1, 1, 0, 0)
            .attribute("DT", 0, 9, 10);
    }

    @Test
    void correctorFixesTheFiveFaults() throws Exception {
        // Null options leave the corrector on.
        RgMolecule mol = (RgMolecule)faults().importMol(null);

        // The C0 alias atom is renamed CHK.
        assertEquals("CHK", mol.getAtom(0).getAliasstr());
        // The C1 alias turns into a plain carbon with atomic number 6 and no alias.
        assertEquals(6, mol.getAtom(7).getAtno());
        assertNull(mol.getAtom(7).getAliasstr());
        // An ALK atom inside the ring gets the alias "xx".
        assertEquals("xx", mol.getAtom(6).getAliasstr());
        // The DT value on G1 is dropped, so G1 keeps only its double bond and no deuterium is
        // added, which leaves the count at 9.
        assertEquals(1, mol.getAtom(8).getBondCount());
        assertEquals(9, mol.getAtomCount());
        // The unknown-parent attachment takes bond type 2 from G1's double bond to C4 instead of
        // the record's type 1.
        assertEquals(2, VMNRGroupTest.attachment(mol.getRgroupMember(0, 0)).getBond(0).getType());

        // With "o" every fault stays as it was read.
        mol = (RgMolecule)faults().importMol("o");
        assertEquals("C0", mol.getAtom(0).getAliasstr());
        assertEquals("C1", mol.getAtom(7).getAliasstr());
        assertEquals("ALK", mol.getAtom(6).getAliasstr());
        // Uncorrected, DT 10 adds one deuterium bonded to G1 as its second ligand.
        assertTrue(mol.getAtom(8).getLigand(1).isSpecIsotopeSymbolUsed());
        assertEquals(1, VMNRGroupTest.attachment(mol.getRgroupMember(0, 0)).getBond(0).getType());
    }

    @Test
    void ambiguousHomologyRingMembershipFailsTheImport() {
        // The ALK atom carries attachments of order 1 and 2, and both connections have parent atom
        // 0, so its ring membership cannot be settled and the import throws.
        MolFormatException e = assertThrows(MolFormatException.class, () -> new VMNBytes("AMBIG")
            .group(0, atom("C", 0, 3, 100, 100, 2, 1, 0), atom("G1", 0, 0, 120, 100, 1, 1, 0))
            .group(1, atom("ALK", 0, 0, 160, 100, bonds(att(1, 1), att(2, 1))))
            .connections(1, 1, 0, 0, 1, 1, 0, 0)
            .importMol(null));
        assertTrue(e.getMessage().contains("Ring membership of non-XX homology atom 3 is ambiguous"), e.getMessage());
    }

    @Test
    void loggingReportsResultsAndLabelsAtoms() throws Exception {
        // The corrector logs through the logger named after its class, so this handler collects
        // its messages.
        Logger logger = Logger.getLogger(VMNCorrector.class.getName());
        List<String> messages = new ArrayList<String>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        // FINE turns the report on. The finally block resets the level to inherit from the parent
        // and removes the handler, so later tests log as before.
        logger.setLevel(Level.FINE);
        try {
            faults().importMol(null);
        } finally {
            logger.setLevel(null);
            logger.removeHandler(handler);
        }
        // One import yields one message, with one line per checker in the form "name : atoms:
        // [...] bonds: null".
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).contains("C0 atom Checker : atoms: [C0] bonds: null\n"), messages.get(0));
        assertTrue(messages.get(0).contains("Homology in Ring Checker : atoms: [ALK] bonds: null\n"), messages.get(0));

        // FINEST on VMNImport makes the import write extra labels on atoms. It is reset to null in
        // the finally block below.
        VMNImport.setLoggingLevel(Level.FINEST);
        RgMolecule mol;
        try {
            // DT 20 on the ALK atom, atom 4, gives 20 / 10 = 2 deuterium and 20 % 10 = 0 tritium.
            // This shows in the label checked below.
            mol = (RgMolecule)new VMNBytes("LABELS")
                .group(0, atom("C", 0, 3, 100, 100, 2, 1, 0), atom("C", 0, 1, 120, 100, 1, 1, 0, 3, 1, 0, 4, 1, 0),
                    atom("G1", 0, 0, 140, 100, 2, 1, 0), atom("ALK", 0, 0, 120, 80, 2, 1, 0))
                .group(1, atom("O", 0, 1, 160, 100, att(1, 1)))
                .connections(1, 1, 0, 2)
                .attribute("DT", 0, 4, 20)
                .importMol(null);
        } finally {
            VMNImport.setLoggingLevel(null);
        }
        MolAtom o = mol.getRgroupMember(0, 0).getAtom(0);
        assertEquals("1:a2:b1", o.getExtraLabel());
        assertEquals("D=2; T=0", mol.getAtom(3).getExtraLabel());
    }
}
