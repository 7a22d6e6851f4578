/*
 * Parses one binary VMN record into nested plain-data objects and can print it back as text. A
 * header holds the element count, IDs, formula, segment, formula type and either a structure count
 * or a replacement flag. Five count-prefixed blocks follow it: groups holding atoms and their
 * bonds, group connections, position variations, moieties and atom attributes. Numbers are
 * two-byte signed values and strings are fixed-width fields. Unless skipping, every consumed byte
 * is mirrored into mbytes, AMN text is taken from a sibling file or a trailing AMN: section, and
 * the mirrored bytes become the record's mol bytes.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.common.util.ByteVector;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.MRecordReader;
import beldetia.marvin.util.VMNReader;
import beldetia.struc.MPropertyContainer;
import beldetia.util.ConfigUtils;
import beldetia.util.ConversionUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class VMNRecord extends MRecord {

	private static final Logger logger = Logger.getLogger(VMNRecord.class.getName());

	private static final String NL = "\n";
	private static final String TAB = "\t";

	private static final int BUFFER_SIZE = 128;
	/**
	 * Shared scratch buffer for readInt, readString and the AMN header. readString replaces it
	 * with a larger array when a field is longer, so its contents are only valid until the next
	 * read.
	 */
	private byte[] bytes = new byte[BUFFER_SIZE];
	/**
	 * Mirror of every byte consumed while parsing. It stays null when skipping, which turns
	 * recording off in every read helper.
	 */
	private ByteVector mbytes = null;
	private VMNReader vmnReader = new VMNReader();

	/**
	 * Parsed AMN data. It stays null when no AMN text was found, when its ID did not match molID,
	 * or when the record was skipped.
	 */
	VMNData data = null;
	int elementCount = 0;
	String userID = null;
	String molID = null;
	String molFormula = null;
	String fileSegment = null;
	/**
	 * A formulaType of 2 means the header holds associatedStructureCount; any other value means it
	 * holds replacementFlag instead.
	 */
	int formulaType = 0;
	int associatedStructureCount = 0;
	char replacementFlag = ' ';
	int groupCount = 0;

	static class Group {
		int ID = 0;
		int undocData = 0;
		Atom[] atoms = null;
	}

	Group[] groups = null;

	static class Atom {

		static class Attribute {
			String type = null;
			int value;
			Attribute(String type, int value) {
				this.type = type;
				this.value = value;
			}
		}

		String type = null;
		int charge = 0;
		int implHCount = 0;
		int X = 0;
		int Y = 0;
		Bond[] bonds = null;
		ArrayList<Attribute> attributes = null;

		void addAttribute(String type, int value) {
			if (attributes == null)
				attributes = new ArrayList<Attribute>();
			attributes.add(new Attribute(type, value));
		}

		/**
		 * Returns the value of the first attribute with that type, or -1 when there are no
		 * attributes or none matches, so a stored -1 cannot be told apart from a missing one.
		 */
		int getAttributeValue(String type) {
			if (attributes == null)
				return -1;
			for (Attribute a : attributes) {
				if (a.type.equals(type))
					return a.value;
			}
			return -1;
		}
	}

	static class Bond {
		int ligand = -1;
		int type = 0;
		int stereo = 0;
	}

	static class GroupConnection {
		int child = 0;
		int childAtom = 0;
		int parent = 0;
		int parentAtom = 0;

		@Override
		public String toString() {
			return "child: "+child+" childAtom: "+childAtom+" parent: "+parent+" parentAtom: "+parentAtom;
		}
	}

	GroupConnection[] groupConnections = null;

	static class PositionVariation {
		int[] atoms = null;
		int[] groups = null;
	}

	PositionVariation[] positionVariations = null;

	static class Moiety {
		int firstAtom = 0;
		int minCoefficient = 0;
		int maxCoefficient = 0;
	}

	Moiety[] moieties = null;

	static class AtomAttribute {
		String type = null;
		int group = 0;
		int atom = 0;
		int value = 0;

		@Override
		public String toString() {
			// Calls the static formatter with debug labels; that overload is static so this nested
			// class can use it.
			return getAsString(this, true);
		}
	}

	AtomAttribute[] atomAttributes = null;

	private static MRecordReader.Position getPosition(MolInputStream mis) {
		/* Position is not tracked; a fixed position is returned. */
		return new MRecordReader.Position(1, 1);
	}

	public VMNRecord() {
	}

	public VMNRecord(MolInputStream mis, boolean skip) throws MRecordParseException, IOException {
		try {
			read(mis, skip);
		} catch (Exception e) {
			// Every exception, including runtime ones such as a negative block count failing array
			// allocation, reaches callers as an MRecordParseException that carries the cause.
			logger.throwing("VMNRecord", "VMNRecord", e);
			throw new MRecordParseException(VMNRecord.getPosition(mis), "VMN record reading failed: "+e.getMessage(), e);
		}
	}

	private void read(MolInputStream mis, boolean skip) throws MRecordParseException, IOException {
		/* Read header info */
		fileStartPosition = mis.getFilePointer();
		// When skipping, mbytes stays null, so nothing is mirrored and no AMN is read.
		if (!skip) {
			properties = new MPropertyContainer();
			mbytes = new ByteVector();
		}
		DataInputStream is = new DataInputStream(mis);
		parse(is);
		/* Optionally read AMN record. */
		if (!skip) {
			// This must follow parse, because an inline AMN: section comes after the VMN data and
			// checkMatchingIDs needs molID.
			String amn = readAMN(is, mis.getPath());
			if (amn != null)
				/* Parse AMN record */
				data = new VMNData(amn);
			/* Save molblock */
			setMolBytes(mbytes.toArray());
		}
		// Taken after the optional AMN read, so an inline AMN section counts as part of this
		// record.
		fileEndPosition = mis.getFilePointer();
	}

	private String readAMN(DataInputStream is, String path) throws IOException {
		String amn = null;
		if (path != null) {
			/* Check whether the file has an AMN counterpart */
			String amnpath = path.endsWith(".VMN") ? path.substring(0, path.length() - 4) + ".AMN" : path.substring(0, path.length() - 4) + ".amn";
		   	File amnfile = new File(amnpath);	
			if (amnfile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(amnpath));
				amn = ConfigUtils.getContent(reader);
				/* Add "AMN:", 4 bytes length info and amn to mb bytes */
				mbytes.addElements("AMN:".getBytes("ASCII"));
				// The text length is written into the scratch buffer and zero-padded to four
				// bytes, so the mirror holds the same marker, length and text sequence as an
				// inline section.
				int len = ConversionUtil.joinToBytes(bytes, amn.length());
				assert(len >= 0 && len <= 4);
				while (len < 4)
					bytes[len++] = 0;
				mbytes.addElements(bytes, 0, 4);
				mbytes.addElements(amn.getBytes("ASCII"));
			}
		} else {
			/* Try to read amn record if it exists */
			int n = is.available();
			// More than 8 bytes are needed for the marker, the length and some text. The four
			// marker bytes are recorded when they match, and otherwise given back to the stream.
			is.mark(4);
			if (n > 8 && is.read(bytes, 0, 4) == 4 && "AMN:".equals(readString(bytes, 4))) {
				if (mbytes != null)
					mbytes.addElements(bytes, 0, 4);
				is.readFully(bytes, 0, 4);
				if (mbytes != null)
					mbytes.addElements(bytes, 0, 4);
				// A negative length is rejected before any buffer is allocated for the text.
				int amnlen = ConversionUtil.joinToInt(bytes, 4);
				if (amnlen < 0)
					throw new IOException("Invalid AMN record length: " + amnlen);
				amn = readChunkedString(is, amnlen);
			} else {
				is.reset();
			}
		}
		// A mismatched ID discards the AMN text, but its bytes have already been added to the
		// mirror.
		return checkMatchingIDs(amn) ? amn : null;
	}

	private boolean checkMatchingIDs(String amn) {
		// Null passes, so a record without AMN text is kept unchanged.
		if (amn == null)
			return true;
		StringTokenizer st = new StringTokenizer(amn, " \t\r\n");
		String amnID = st.nextToken();
		// The VMN molID is trimmed; the AMN ID is its first space-, tab- or line-separated token.
		boolean matching = molID.trim().equals(amnID);
		if (!matching) {
			logger.warning("AMN-VMN mismatch: molID in VMN = " + molID
					+ "molID in AMN = " + amnID + NL + "AMN will be ignored!");
		}
		return matching;
	}

	private void parse(DataInputStream is) throws MRecordParseException, IOException {
		/* Read header info */
		elementCount = readInt(is);
		userID = readString(is, 8);
		molID = readString(is, 12);
		molFormula = readString(is, 64);
		fileSegment = readString(is, 32);
		formulaType = readInt(is);
		// Type 2 consumes a two-character count, for example ' 3' gives 3, and a non-number raises
		// IOException. Other types consume a single flag character.
		if (formulaType == 2) {
			String str = readString(is, 2).trim();
			try {
				associatedStructureCount = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				throw new IOException("Could not parse associatedStructureCount as int: "+str, e);
			}
		} else {
			replacementFlag = readString(is, 1).charAt(0);
		}
		/* Parse groups with atom and bond blocks. */
		groupCount = readInt(is);
		groups = new Group[groupCount];
		for (int i = 0; i < groupCount; i++) {
			groups[i] = new Group();
			parse(groups[i], is);
		}
		/* Parse group connections block */
		int groupConnectionCount = readInt(is);
		groupConnections = new GroupConnection[groupConnectionCount];
		for (int i = 0; i < groupConnectionCount; i++) {
			groupConnections[i] = new GroupConnection();
			parse(groupConnections[i], is);
		}
		/* Parse undefined attachment block */
		int undefAttachmentCount = readInt(is);
		positionVariations = new PositionVariation[undefAttachmentCount];
		for (int i = 0; i < undefAttachmentCount; i++) {
			positionVariations[i] = new PositionVariation();
			parse(positionVariations[i], is);
		}
		/* Parse moiety block */
		int moietyCount = readInt(is);
		moieties = new Moiety[moietyCount];
		for (int i = 0; i < moietyCount; i++) {
			moieties[i] = new Moiety();
			parse(moieties[i], is);
		}
		/* Parse attributes block */
		int atomAttributeCount = readInt(is);
		atomAttributes = new AtomAttribute[atomAttributeCount];
		for (int i = 0; i < atomAttributeCount; i++) {
			atomAttributes[i] = new AtomAttribute();
			parse(atomAttributes[i], is);
		}
	}

	private void parse(Group group, DataInputStream is) throws MRecordParseException, IOException {
		group.ID = readInt(is);
		group.undocData = readInt(is);
		// A group is its ID, a second integer and then a count-prefixed list of atoms.
		int atomCount = readInt(is);
		group.atoms = new Atom[atomCount];
		for (int i = 0; i < atomCount; i++) {
			group.atoms[i] = new Atom();
			parse(group.atoms[i], is);
		}
	}

	private void parse(Atom atom, DataInputStream is) throws MRecordParseException, IOException {
		// The four-character type field is trimmed, for example 'C   ' becomes 'C'. The atom's
		// count-prefixed bonds follow its coordinates directly in the stream.
		atom.type = readString(is, 4).trim();
		atom.charge = readInt(is);
		atom.implHCount = readInt(is);
		atom.X = readInt(is);
		atom.Y = readInt(is);
		int bondCount = readInt(is);
		atom.bonds = new Bond[bondCount];
		for (int i = 0; i < bondCount; i++) {
			atom.bonds[i] = new Bond();
			parse(atom.bonds[i], is);
		}
	}

	private void parse(Bond bond, DataInputStream is) throws MRecordParseException, IOException {
		bond.ligand = readInt(is);
		bond.type = readInt(is);
		bond.stereo = readInt(is);
	}

	private void parse(GroupConnection groupConnection, DataInputStream is) throws MRecordParseException, IOException {
		groupConnection.child = readInt(is);
		groupConnection.childAtom = readInt(is);
		groupConnection.parent = readInt(is);
		groupConnection.parentAtom = readInt(is);
	}

	private void parse(PositionVariation attachment, DataInputStream is) throws MRecordParseException, IOException {
		// Two independent count-prefixed integer lists are read, atoms first, then groups.
		int atomCount = readInt(is);
		attachment.atoms = new int[atomCount];
		for (int i = 0; i < atomCount; i++) {
			attachment.atoms[i] = readInt(is);
		}
		int groupCount = readInt(is);
		attachment.groups = new int[groupCount];
		for (int i = 0; i < groupCount; i++) {
			attachment.groups[i] = readInt(is);
		}
	}

	private void parse(Moiety moiety, DataInputStream is) throws MRecordParseException, IOException {
		moiety.firstAtom = readInt(is);
		moiety.minCoefficient = readInt(is);
		moiety.maxCoefficient = readInt(is);
	}

	private void parse(AtomAttribute atomAttribute, DataInputStream is) throws MRecordParseException, IOException {
		atomAttribute.type = readString(is, 2);
		atomAttribute.group = readInt(is);
		atomAttribute.atom = readInt(is);
		atomAttribute.value = readInt(is);
	}

	private String readString(DataInputStream is, int len) throws IOException {
		if (len > bytes.length)
			bytes = new byte[len];
		// The field reaches the mirror before control bytes are replaced, so the saved mol bytes
		// keep the raw input.
		is.readFully(bytes, 0, len);
		if (mbytes != null)
			mbytes.addElements(bytes, 0, len);
		return readString(bytes, len);
	}

	/**
	 * Copies len bytes in chunks of at most 8192, for example 20000 becomes 8192, 8192 and 3616.
	 * readFully throws EOFException if the stream ends early, so an oversized length fails without
	 * allocating its full size up front.
	 */
	private String readChunkedString(DataInputStream is, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[Math.min(len, 8192)];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			is.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		byte[] all = out.toByteArray();
		if (mbytes != null)
			mbytes.addElements(all, 0, len);
		return readString(all, len);
	}

	private String readString(byte[] bytes, int len) throws IOException {
		// The replacement works in place on the caller's array, which is often the shared scratch
		// buffer.
		replaceUnreadableBytes(bytes, len);
		return vmnReader.readString(bytes, 0, len);
	}

	private static void replaceUnreadableBytes(byte[] bytes, int len) {
		for (int i = 0; i < len; i++) {
			int c = bytes[i];
			// Bytes below 32 other than tab, LF and CR are turned into spaces before decoding.
			if (c < 32 && c != '\t' && c != '\n' && c != '\r') {
				logger.finer("Unreadable byte found, replacing by space.");
				bytes[i] = 32;
			}
		}
	}

	private int readInt(DataInputStream is) throws IOException {
		is.readFully(bytes, 0, 2);
		if (mbytes != null)
			mbytes.addElements(bytes, 0, 2);
		int value = ConversionUtil.joinToInt(bytes, 2);
		// Values are signed 16-bit: when the top bit of the second byte is set, 65536 is
		// subtracted, for example a raw 65535 becomes -1 and 32768 becomes -32768.
		if ((bytes[1] & 0x80) != 0)
			value -= 65536;
		return value;
	}

	public String getString() {
		// Same layout as toString, but without field labels or section headings.
		return getAsString(false);
	}

    @Override
    public String toString() {
        return getAsString(true);
    }

	/**
	 * This method expects a parsed record, because the block arrays are null on an instance made
	 * with the no-argument constructor.
	 */
	private  String getAsString(boolean debug) {
		StringBuffer b = new StringBuffer();
		b.append((debug?"elementCount: ":"")+ elementCount + NL);
		b.append((debug?"userID: ":"")+ userID + NL);
		b.append((debug?"molID: ":"")+ molID + NL);
		b.append((debug?"molFormula: ":"")+ molFormula + NL);
		b.append((debug?"fileSegment: ":"")+ fileSegment + NL);
		b.append((debug?"formulaType: ":"")+ formulaType + NL);
		b.append((debug?"associatedStructureCount: ":"")+ associatedStructureCount + NL);
		b.append((debug?"replacementFlag: ":"")+ replacementFlag + NL);
		b.append((debug?"groupCount: ":"")+ groupCount + NL);
		b.append(NL);
		/* Groups */
		if (debug)
			b.append("Groups:\n");
		for (Group group : groups)
			b.append(getAsString(group, debug) + NL);
		/* Group connections */
		b.append(NL);
		b.append((debug?"groupConnectionCount: ":"")+ groupConnections.length + NL);
		if (debug)
			b.append("Child\tChNode\tParent\tPNode\n");
		for (GroupConnection conn : groupConnections) {
			b.append(""+conn.child+TAB+conn.childAtom+TAB+conn.parent+TAB+conn.parentAtom+NL);
		}
		/* Position variations */
		b.append(NL);
		b.append((debug?"posvarCount: ":"")+ positionVariations.length + NL);
		if (debug)
			b.append("Position variations:\n");
		for (PositionVariation posvar : positionVariations)
			b.append(getAsString(posvar, debug) + NL);
		/* Moieties */
		b.append(NL);
		b.append((debug?"moietyCount: ":"")+ moieties.length + NL);
		if (debug)
			b.append("Moieties:\n");
		for (Moiety moiety : moieties)
			b.append(getAsString(moiety, debug) + NL);
		/* Attributes */
		b.append(NL);
		b.append((debug?"attributeCount: ":"")+ atomAttributes.length + NL);
		if (debug)
			b.append("Attributes:\n");
		for (AtomAttribute atomAttribute : atomAttributes)
			b.append(getAsString(atomAttribute, debug) + NL);
		b.append(NL);
		return new String(b);
	}

	private String getAsString(Group group, boolean debug) {
		StringBuffer b = new StringBuffer();
		b.append((debug?"ID: ":"")+ group.ID + NL);
		b.append((debug?"undocData: ":"")+ group.undocData + NL);
		b.append((debug?"atomCount: ":"")+ group.atoms.length + NL);
		b.append(NL);
		// In debug output, atoms are numbered from 1 within each group.
		int k = 0;
		for (Atom atom : group.atoms) {
			if (debug)
				b.append("Atom: "+(++k)+" in group: "+group.ID + NL);
			b.append(getAsString(atom, debug) + NL);
		}
		return new String(b);
	}

	private String getAsString(Atom atom, boolean debug) {
		StringBuffer b = new StringBuffer();
		b.append((debug?"type: ":"")+ atom.type + NL);
		b.append((debug?"charge: ":"")+ atom.charge + NL);
		b.append((debug?"implHCount: ":"")+ atom.implHCount + NL);
		b.append((debug?"X: ":"")+ atom.X + NL);
		b.append((debug?"Y: ":"")+ atom.Y + NL);
		b.append((debug?"bondCount: ":"")+ atom.bonds.length + NL);
		b.append(NL);
		for (Bond bond : atom.bonds)
			b.append(getAsString(bond, debug) + NL);
		return new String(b);
	}

	private String getAsString(Bond bond, boolean debug) {
		StringBuffer b = new StringBuffer();
		b.append((debug?"ligand: ":"")+ bond.ligand + NL);
		b.append((debug?"type: ":"")+ bond.type + NL);
		b.append((debug?"stereo: ":"")+ bond.stereo + NL);
		return new String(b);
	}

	private String getAsString(PositionVariation posvar, boolean debug) {
		StringBuffer b = new StringBuffer();
		/* Atoms */
		b.append((debug?"atomCount: ":"")+ posvar.atoms.length + NL);
		b.append((debug?"atoms: ":"") + NL);
		for (int atom : posvar.atoms)
			b.append(""+ atom + " ");
		/* Groups */
		b.append((debug?"groupCount: ":"")+ posvar.groups.length + NL);
		b.append((debug?"groups: ":"") + NL);
		for (int group : posvar.groups)
			b.append(""+ group + " ");
		return new String(b);
	}

	private String getAsString(Moiety moiety, boolean debug) {
		StringBuffer b = new StringBuffer();
		b.append((debug?"firstAtom: ":"")+ moiety.firstAtom + NL);
		b.append((debug?"minCoefficient: ":"")+ moiety.minCoefficient + NL);
		b.append((debug?"maxCoefficient: ":"")+ moiety.maxCoefficient + NL);
		return new String(b);
	}

	private static String getAsString(AtomAttribute atomAttribute, boolean debug) {
		StringBuffer b = new StringBuffer();
		b.append((debug?"type: ":"")+ atomAttribute.type + NL);
		b.append((debug?"group: ":"")+ atomAttribute.group + NL);
		b.append((debug?"atom: ":"")+ atomAttribute.atom + NL);
		b.append((debug?"value: ":"")+ atomAttribute.value + NL);
		return new String(b);
	}
}
