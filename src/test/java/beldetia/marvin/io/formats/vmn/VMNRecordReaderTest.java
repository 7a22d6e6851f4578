/*
 * Tests VMNRecordReader and VMNRecord on byte records built by the VMNBytes helper. The tests
 * cover a full record with every block checked field by field, two records read in turn from one
 * shared MolInputStream, a record cut short, and the numeric count that formula type 2 takes.
 */
package beldetia.marvin.io.formats.vmn;

import static beldetia.marvin.io.formats.vmn.VMNBytes.att;
import static beldetia.marvin.io.formats.vmn.VMNBytes.atom;
import static beldetia.marvin.io.formats.vmn.VMNBytes.bonds;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordParseException;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VMNRecordReaderTest {

    @Test
    void readsOneRecordWithAllBlocks() throws Exception {
        // Each builder value comes back in an assertion below. For example, the N atom's 1, 2,
        // 118, 130 are its charge, implicit H count, X and Y, and its last six numbers form two
        // bond triples of ligand, type and stereo.
        byte[] bytes = new VMNBytes(7, "U1", "MOL1", "C2H5NO", "SEG1", 1, "R")
            .group(0, atom("C", 0, 3, 100, 120, 2, 1, 0), atom("N", 1, 2, 118, 130, 1, 1, 0, 3, 2, 16), atom("G1", 0, 0, 136, 100, 2, 2, 16))
            .group(1, atom("O", -1, 0, 160, 100, bonds(att(1, 1))))
            .connections(1, 1, 0, 3)
            .posvar(new int[] {1, 2}, 1)
            .moieties(1, 1, 3)
            .attribute("DT", 0, 1, 21)
            .bytes();
        VMNRecordReader reader = new VMNRecordReader(new ByteArrayInputStream(bytes), null);
        VMNRecord record = (VMNRecord)reader.nextRecord();

        // The record holds four atoms across its two groups, yet 7 is expected, so elementCount is
        // the header value as written, not a count of the atoms read.
        assertEquals(7, record.elementCount);
        assertEquals("U1", record.userID.trim());
        assertEquals("MOL1", record.molID.trim());
        assertEquals("C2H5NO", record.molFormula.trim());
        assertEquals("SEG1", record.fileSegment.trim());
        assertEquals(1, record.formulaType);
        assertEquals('R', record.replacementFlag);
        // The count 2 matches the two group() calls, with IDs 0 and 1.
        assertEquals(2, record.groupCount);
        VMNRecord.Atom n = record.groups[0].atoms[1];
        assertEquals("N", n.type);
        assertEquals(Arrays.asList(1, 2, 118, 130), Arrays.asList(n.charge, n.implHCount, n.X, n.Y));
        // The N atom's second bond triple is 3, 2, 16, so bonds[1] must read back with those
        // values.
        assertEquals(Arrays.asList(3, 2, 16), Arrays.asList(n.bonds[1].ligand, n.bonds[1].type, n.bonds[1].stereo));
        VMNRecord.Group g1 = record.groups[1];
        assertEquals(1, g1.ID);
        assertEquals(-1, g1.atoms[0].charge);
        assertEquals(0, g1.atoms[0].bonds[0].ligand);
        assertEquals(-257, g1.atoms[0].bonds[0].type);
        VMNRecord.GroupConnection conn = record.groupConnections[0];
        assertEquals(Arrays.asList(1, 1, 0, 3), Arrays.asList(conn.child, conn.childAtom, conn.parent, conn.parentAtom));
        // posvar({1, 2}, 1) keeps the atom list and the group list apart, so the one group becomes
        // the array {1}.
        assertArrayEquals(new int[] {1, 2}, record.positionVariations[0].atoms);
        assertArrayEquals(new int[] {1}, record.positionVariations[0].groups);
        VMNRecord.Moiety moiety = record.moieties[0];
        assertEquals(Arrays.asList(1, 1, 3), Arrays.asList(moiety.firstAtom, moiety.minCoefficient, moiety.maxCoefficient));
        VMNRecord.AtomAttribute attribute = record.atomAttributes[0];
        assertEquals(Arrays.asList("DT", 0, 1, 21), Arrays.asList(attribute.type, attribute.group, attribute.atom, attribute.value));
        // The record's mol bytes equal the whole input, so the record keeps exactly the bytes it
        // consumed.
        assertArrayEquals(bytes, record.getMolBytes());
        // The input held one record, so the next call gives null.
        assertNull(reader.nextRecord());
    }

    @Test
    void recordWithoutAMNLeavesTheNextRecordUnread() throws Exception {
        byte[] first = new VMNBytes("MOL1").group(0, atom("C", 0, 4, 100, 100)).bytes();
        byte[] second = new VMNBytes("MOL2").group(0, atom("O", 0, 2, 100, 100)).bytes();
        // Both records sit in one buffer behind one MolInputStream, so each VMNRecord constructor
        // continues from where the previous one stopped.
        MolInputStream mis = VMNBytes.stream(ByteBuffer.allocate(first.length + second.length).put(first).put(second).array(), null);

        // With false as the second argument, the first record must stop exactly at its last byte,
        // so the second parse starts on MOL2.
        assertArrayEquals(first, new VMNRecord(mis, false).getMolBytes());
        assertEquals("MOL2", new VMNRecord(mis, false).molID.trim());
    }

    @Test
    void truncatedRecordFails() {
        byte[] bytes = new VMNBytes("MOL1").group(0, atom("C", 0, 3, 100, 100)).bytes();
        // Dropping the last three bytes must raise MRecordParseException rather than give a
        // partial record.
        assertThrows(MRecordParseException.class,
            () -> VMNBytes.read(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 3))));
    }

    @Test
    void formulaType2TakesANumericCount() throws Exception {
        // Under formula type 1 the seventh value was the replacement flag 'R'; under type 2 the
        // same field is read as a number, so "12" gives 12.
        assertEquals(12, new VMNBytes(0, "U", "MOL1", "", "", 2, "12").read().associatedStructureCount);
        // Text that is not a number in that field is rejected.
        assertThrows(MRecordParseException.class, () -> new VMNBytes(0, "U", "MOL1", "", "", 2, "x1").read());
    }
}
