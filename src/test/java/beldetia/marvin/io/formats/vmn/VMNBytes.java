package beldetia.marvin.io.formats.vmn;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordParseException;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Writes VMN record bytes as VMNRecord.parse reads them: 16-bit little-endian numbers and
 * space-padded fixed-width strings.
 */
final class VMNBytes {

    private final ByteArrayOutputStream header = new ByteArrayOutputStream();
    private final ByteArrayOutputStream groups = new ByteArrayOutputStream();
    private int groupCount = 0;
    private int[] connections = {};
    private final ByteArrayOutputStream posvars = new ByteArrayOutputStream();
    private int posvarCount = 0;
    private int[] moieties = {};
    private final ByteArrayOutputStream attributes = new ByteArrayOutputStream();
    private int attributeCount = 0;
    private final ByteArrayOutputStream tail = new ByteArrayOutputStream();

    /**
     * A header with formula type 0: element count, user ID, molID, formula, file segment,
     * formula type 0 and a blank replacement flag.
     */
    VMNBytes(String molID) {
        this(3, "USER", molID, "C2H6O", "SEG", 0, " ");
    }

    /**
     * @param flagOrCount the replacement flag, or with formula type 2 the two-character count
     */
    VMNBytes(int elementCount, String userID, String molID, String formula, String segment, int formulaType, String flagOrCount) {
        i16(header, elementCount);
        str(header, userID, 8);
        str(header, molID, 12);
        str(header, formula, 64);
        str(header, segment, 32);
        i16(header, formulaType);
        str(header, flagOrCount, formulaType == 2 ? 2 : 1);
    }

    /**
     * An atom: type, charge, implicit H count, X, Y, then (ligand, type, stereo) for each bond.
     */
    static byte[] atom(String type, int charge, int h, int x, int y, int... bonds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        str(out, type, 4);
        i16(out, charge, h, x, y, bonds.length / 3);
        i16(out, bonds);
        return out.toByteArray();
    }

    /**
     * An external attachment bond: ligand 0 and type -(order*256+bondtype).
     */
    static int[] att(int order, int bondType) {
        return new int[] {0, -(order * 256 + bondType), 0};
    }

    static int[] bonds(int[]... bonds) {
        return Arrays.stream(bonds).flatMapToInt(Arrays::stream).toArray();
    }

    VMNBytes group(int id, byte[]... atoms) {
        groupCount++;
        i16(groups, id, 0, atoms.length);
        for (byte[] atom : atoms) {
            groups.writeBytes(atom);
        }
        return this;
    }

    /**
     * (child, childAtom, parent, parentAtom) for each connection.
     */
    VMNBytes connections(int... values) {
        connections = values;
        return this;
    }

    VMNBytes posvar(int[] atoms, int... groups) {
        posvarCount++;
        i16(posvars, atoms.length);
        i16(posvars, atoms);
        i16(posvars, groups.length);
        i16(posvars, groups);
        return this;
    }

    /**
     * (firstAtom, min, max) for each moiety.
     */
    VMNBytes moieties(int... values) {
        moieties = values;
        return this;
    }

    VMNBytes attribute(String type, int group, int atom, int value) {
        attributeCount++;
        str(attributes, type, 2);
        i16(attributes, group, atom, value);
        return this;
    }

    /**
     * An inline AMN block after the record: "AMN:", a 4-byte length, the text.
     */
    VMNBytes amn(int length, String text) {
        str(tail, "AMN:", 4);
        tail.writeBytes(new byte[] {(byte)length, (byte)(length >> 8), (byte)(length >> 16), (byte)(length >> 24)});
        str(tail, text, text.length());
        return this;
    }

    byte[] bytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.toByteArray());
        i16(out, groupCount);
        out.writeBytes(groups.toByteArray());
        i16(out, connections.length / 4);
        i16(out, connections);
        i16(out, posvarCount);
        out.writeBytes(posvars.toByteArray());
        i16(out, moieties.length / 3);
        i16(out, moieties);
        i16(out, attributeCount);
        out.writeBytes(attributes.toByteArray());
        out.writeBytes(tail.toByteArray());
        return out.toByteArray();
    }

    VMNRecord read() throws MRecordParseException, IOException {
        return read(new ByteArrayInputStream(bytes()));
    }

    static VMNRecord read(InputStream in) throws MRecordParseException, IOException {
        return (VMNRecord)new VMNRecordReader(in, null).nextRecord();
    }

    /**
     * Reads the record and imports it into a new molecule of VMNImport.createMol.
     */
    Molecule importMol(String options) throws Exception {
        return importRecord(read(), null, options);
    }

    static Molecule importRecord(VMNRecord record, String path, String options) throws IOException {
        VMNImport importer = new VMNImport();
        importer.initMolImport(record, path);
        importer.setOptions(options);
        Molecule mol = importer.createMol();
        importer.readMol(mol);
        return mol;
    }

    static MolInputStream stream(byte[] bytes, String path) {
        return new MolInputStream(new ByteArrayInputStream(bytes), path);
    }

    private static void i16(ByteArrayOutputStream out, int... values) {
        for (int v : values) {
            out.write(v & 0xFF);
            out.write((v >> 8) & 0xFF);
        }
    }

    private static void str(ByteArrayOutputStream out, String s, int width) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(b);
        for (int i = b.length; i < width; i++) {
            out.write(' ');
        }
    }
}
