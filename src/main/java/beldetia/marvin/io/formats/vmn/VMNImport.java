/*
 * Converts one parsed VMN record into a Molecule, building the scaffold from group 0 and Rgroup
 * members from the other groups when the target is an RgMolecule. initMolImport stores the record,
 * and readMol then runs read. Read fills per-group atom and molecule tables indexed by group ID
 * and reads bonds. It then collects attachment entries by resolving the record's group-connection
 * table, moves the groups into Rgroups and applies the attachments. Finally it adds position
 * variations, multipliers, repeating units and moieties as Sgroups. Atoms carry temporary query
 * properties (fragment, group, order, D/T counts, numerotation) between these steps, which are
 * cleared by the steps that use them. Valence checking stays off throughout and is switched on at
 * the end, after an optional corrector pass.
 */
package beldetia.marvin.io.formats.vmn;

import beldetia.enumeration.homology.StaticRgMoleculeUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.peptide.PeptideReader;
import beldetia.marvin.util.CleanUtil;
import beldetia.marvin.util.MolImportUtil;
import beldetia.marvin.util.VMNAttributeUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SgroupBracketGenerator;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Imports VMN records to <code>Molecule</code> and <code>RgMolecule</code> objects.
 *
 */
public class VMNImport extends MolImportModule {

    /**
     * Separators used only to build log messages and the connection table dump.
     */
    private static final String NL = "\n";
    private static final String TAB = "\t";
    /**
     * Prefixes that start each multi-line warning, info or severe message so the kind of error can
     * be told apart in the log.
     */
    private static final String VMN_ERROR_LOG_PREFIX = "VMN error";
    private static final String AMN_ERROR_LOG_PREFIX = "AMN error";
    private static final String ABBREVGROUP_ERROR_LOG_PREFIX = "Abbreviated group error";

    /**
     * ATTACH_ATOM and ATTACH_BONDTYPE get the attachment order appended, e.g. ATTACH_ATOM2, and
     * are written only when FINER logging is on, for the debug atom labels.
     */
    private static final String ATTACH_ATOM = "ATTACH_ATOM"; // atom QProp
    private static final String ATTACH_BONDTYPE = "ATTACH_BONDTYPE"; // atom QProp
    private static final String FRAGID = "FRAGID"; // atom QProp
    private static final String ONC = "ONC"; // atom QProp
    private static final String GROUPID = "GROUPID"; // atom QProp
    private static final String ATTRIBUTE_PREFIX = "VMN_"; // atom QProp
    private static final String REPUNIT_PREFIX = "M"; // repunit M + NU number
    private static final String DCOUNT = "DCOUNT"; // atom QProp
    private static final String TCOUNT = "TCOUNT"; // atom QProp
    private static final String MULTIPLIER = "MULTIPLIER"; // atom QProp
    /**
     * Lengths used to cut a prefix off a query property name, e.g. "ATTACH_ATOM3".substring(11)
     * gives "3".
     */
    private static final int ATTACH_ATOM_STRLEN = ATTACH_ATOM.length();
    private static final int ATTRIBUTE_PREFIX_STRLEN = ATTRIBUTE_PREFIX.length();

    /**
     * Shared sentinel for an attachment whose parent ligand couldn't be resolved;
     * setRGroupAttachments compares against it by identity and then adds the attachment point
     * without looking for a bond.
     */
    private static final MolAtom UNKNOWN_PARENT_ATOM = new MolAtom(131);

    /**
     * Plain property put on attachment atoms that points back at their ligand atom; getConnection
     * follows it, and it is removed from type-138 atoms once all attachments are handled.
     */
    private static final String RLIGAND = "RLIGAND"; // atom property

    // coordinate scale factor
    private static final double SCALE = 1.2;
    /**
     * Record coordinates are scaled per axis: normX maps x = 100 to 1.2 * 0.06852 * 100 = 8.2224,
     * and normY shifts y by 50 first, so y = 150 maps to 1.2 * 0.05513 * 100 = 6.6156.
     */
    private static final double X_SCALE = SCALE * 0.06852;
    private static final double Y_SCALE = SCALE * 0.05513;

    /**
     * Levels gate the costly diagnostics: FINER adds the connection dump and attach properties,
     * FINEST the record dump and atom labels.
     */
    private static final Logger logger = Logger.getLogger(VMNImport.class.getName());

    /**
     * Exposes the class logger's level so callers can switch the diagnostic output on or off.
     */
    public static Level getLoggingLevel() {
        return logger.getLevel();
    }

    public static void setLoggingLevel(Level level) {
        logger.setLevel(level);
    }

    /**
     * Loaded on first use by convertToAbbrevGroup and shared by all instances; volatile so other
     * threads see the storage only once loadAbbrevGroups has assigned it.
     */
    private static volatile AbbrevGroupStorage abbrevGroups = null;
    private static final String ABBREV_GROUP_FILE = "vmn.abbrevgroup";

    /**
     * Set by initMolImport, which must run before readMol; read dereferences the record straight
     * away.
     */
    private VMNRecord record = null;
    private String path = null;
    /**
     * One reader shared by every instance for three-letter peptide lookups.
     */
    private static volatile PeptideReader peptideReader = new PeptideReader();
    /**
     * Per group ID, the atoms built for that group in record order, so a 1-based record atom
     * number n is entry n - 1; the entries stay after addRGroup, so later attachments can still
     * reach atoms of groups already moved.
     */
    private MolAtom[][] groupMolAtoms = null;
    /**
     * Per group ID, the molecule the group's atoms were added to: the target itself for group 0, a
     * fresh Molecule for the other groups until addRGroup clears the entry.
     */
    private Molecule[] groupMols = null;
    private final VMNCorrector corrector = new VMNCorrector();
    /**
     * Turned off by option o in setOptions.
     */
    private boolean useCorrector = true;

    /**
     * Partial info to add an Rgroup attachment.
     */
    private static class RGroupAttachment {

        /**
         * Rgroup atom to be attached.
         */
        MolAtom rgroupAtom = null;
        /**
         * The atom that the Rgroup atom is connected to, or <code>UNKNOWN_PARENT_ATOM</code> if unknown.
         */
        MolAtom ratomLigand = null;
        /**
         * The order of the connection.
         */
        int order = 0;
        /**
         * The type of the bond between the Rgroup atom and the <code>ratomLigand</code>.
         */
        int bondType = 0;

        RGroupAttachment(MolAtom rgroupAtom, MolAtom ratomLigand, int order, int bondType) {
            this.rgroupAtom = rgroupAtom;
            this.ratomLigand = ratomLigand;
            this.order = order;
            this.bondType = bondType;
        }

        /**
         * Finds the enclosing RgMolecule by walking up the parent chain. When one is found, it
         * reports the Rgroup ids of both atoms, naming the ligand's side scaffold when its id is
         * -1; otherwise it prints just the two atoms.
         */
        public String toString() {
            RgMolecule rgmol = null;
            MoleculeGraph parent = rgroupAtom.getParent();
            while (parent != null) {
                if (parent instanceof RgMolecule) {
                    rgmol = (RgMolecule)parent;
                    break;
                }
                parent = parent.getParent();
            }
            if (rgmol != null) {
                int rid1 = rgmol.rgroupIdOf(rgroupAtom);
                int rid2 = rgmol.rgroupIdOf(ratomLigand);
                return "atom " + rgroupAtom + " in R" + rid1 + " attached to: atom " +
                    ratomLigand + " in " + ((rid2 == -1) ? "scaffold" : "R" + rid2);
            } else {
                return "" + rgroupAtom + " attached to: " + ratomLigand;
            }
        }
    }

    /**
     * Attachment infos collected while reading the Rgroups; they are applied
     * to the Rgroup molecules only after all Rgroups have been added.
     */
    ArrayList<RGroupAttachment> rgroupAttachments = new ArrayList<RGroupAttachment>();

    /**
     * Only stores the record and path; the cast throws ClassCastException for a record that isn't
     * a VMNRecord.
     */
    public void initMolImport(MRecord record, String path) throws IOException {
        this.record = (VMNRecord)record;
        this.path = path;
    }

    public void initMolImport(MolInputStream is) throws IOException {
        // not needed
    }

    /**
     * Possible options are:<ul>
     * <li><code>o</code>: turn off corrector
     * </ul>
     * Corrector is turned on by default.
     */
    public void setOptions(String opts) {
        // Null keeps the corrector on; an "o" anywhere in the string turns it off, so "o" and "xo"
        // both disable it.
        useCorrector = (opts == null) ? true : (opts.indexOf("o") == -1);
    }

    /**
     * Any exception from read, checked or unchecked, is logged and rethrown as MolFormatException
     * with the original as its cause.
     */
    public boolean readMol(Molecule mol) throws MolFormatException, IOException {
        try {
            return read(mol);
        } catch (Exception e) {
            logger.throwing("VMNImport", "readMol", e);
            throw new MolFormatException("VMN import failed: " + e.getMessage(), e);
        }
    }

    private boolean read(Molecule mol) throws MolFormatException, IOException {
        logger.fine("molfile: " + path + "    molname: " + record.molID);
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(record.toString());
        }

        // Attributes are pushed onto the record atoms first, because setAttributes reads them
        // while readGroups creates the atoms.
        setRecordAtomAttributes();
        mol.clearForImport("vmn");
        mol.setName(record.molID);

        // NOTE: VC False must be set first so graph qprops can be set and bonds
        // can be added to atoms without reaching the max. valence.
        mol.setValenceCheckState(MoleculeGraph.ValenceCheckState.OFF);

        // Arrays are indexed directly by group ID, so IDs 0 and 3 give length 4 with slots 1 and 2
        // left empty.
        int groupCount = getMaxGroupID() + 1;
        groupMolAtoms = new MolAtom[groupCount][];
        groupMols = new Molecule[groupCount];
        readGroups(mol);

        // NOTE: First group structure is read, then position variations are handled
        mol.setGUIContracted(false);
        if (mol instanceof RgMolecule) {
            addRGroups((RgMolecule)mol); // moves groups into their corresponding Rgroups
            setRGroupAttachments((RgMolecule)mol); // sets attachments
        }

        // From here on the molecule is GUI-contracted while position variations, multipliers,
        // repeating units and moieties are added.
        mol.setGUIContracted(true);
        readPositionVariations(mol);
        CleanUtil.arrangeComponents(mol);

        // NOTE: repeating units are read after (1) positionvariations are handled, (2) arrangeComponents is called
        readMultipliers(mol);
        readRepeatingUnits(mol);
        readMoieties(mol);

        // Drops the fragment, group and order query properties that only the attachment steps
        // needed.
        clearQProps(mol);
        mol.setGUIContracted(false);

        // The corrector runs while valence checking is still off.
        if (useCorrector) {
            corrector.correct(mol);
        }
        // NOTE: valence check FULL is set after Rgroups are added
        mol.setValenceCheckState(MoleculeGraph.ValenceCheckState.FULL);
        mol.valenceCheck();

        // Debug labels need the ATTACH_ATOM properties, which setAttachment writes only when FINER
        // is loggable; FINEST being loggable implies FINER is too.
        if (logger.isLoggable(Level.FINEST)) {
            fillAtomLabels(mol);
        }

        return true;
    }

    /**
     * Adds the collected attachment points to the Rgroup atoms and removes
     * the handled entries from <code>rgroupAttachments</code>.
     * Turns off GUI contracting during process, but restores the original
     * state after.
     */
    private void setRGroupAttachments(RgMolecule rgmol) throws MolFormatException {
        // Contracting is turned off so that the union and the index lookups below see expanded
        // atoms.
        boolean guiContracted = rgmol.isGUIContracted();
        rgmol.setGUIContracted(false);
        // The helper and origUnion are taken before any attachment point is added, so the
        // rgroupAtom index and the parent indexes refer to the same original union.
        StaticRgMoleculeUtil srgm = new StaticRgMoleculeUtil(rgmol);
        MoleculeGraph origUnion = rgmol.getGraphUnion();

        // Repeats passes until every entry is consumed or a whole pass removes none; an entry
        // whose ligand order can't be set yet stays in the list for a later pass.
        while (!rgroupAttachments.isEmpty()) {
            // try to remove as much as possible from rgroupAttachments
            int size = rgroupAttachments.size();
            // Walks backwards so that remove(i) only shifts entries already visited in this pass.
            for (int i = size - 1; i >= 0; i--) {
                RGroupAttachment rgroupAttachment = rgroupAttachments.get(i);
                MolAtom rgroupAtom = rgroupAttachment.rgroupAtom;
                if (rgroupAtom instanceof SgroupAtom) {
                    // check for free attachment point
                    SgroupAtom sgroupAtom = (SgroupAtom)rgroupAtom;
                    // NOTE: selecting the first free attachment point might not be correct
                    // since it is not known which attachment point was connected in the real structure.
                    rgroupAtom = findFreeSgroupAttachmentAtom(sgroupAtom);
                    if (rgroupAtom == null) {
                        logger.severe(VMN_ERROR_LOG_PREFIX + '\n' +
                                "No free Sgroup attachment for: " + sgroupAtom +
                                " in R" + rgmol.rgroupIdOf(sgroupAtom.getSgroup().getAtom(0)));
                        rgroupAttachments.remove(i);
                        continue;
                    }
                }
                assert rgroupAtom.getParent() != null : rgroupAtom;
                // The first parent index the helper returns picks ratom, the atom of the parent
                // structure on which this Rgroup hangs.
                int rgroupAtomIndex = origUnion.indexOf(rgroupAtom);
                int rgroupAtomParentIndex = srgm.getParentIndexes(rgroupAtomIndex).get(0);
                MolAtom ratom = origUnion.getAtom(rgroupAtomParentIndex);
                assert ratom != null;
                MolAtom ratomLigand = rgroupAttachment.ratomLigand;
                assert ratomLigand != null;

                int order = rgroupAttachment.order;
                int bondType = rgroupAttachment.bondType;
                // With an unknown ligand, the attachment point is added directly and the entry is
                // removed without any bond check.
                if (ratomLigand == UNKNOWN_PARENT_ATOM) {
                    MolImportUtil.addCleanedRgroupAttachmentPoint(rgroupAtom, order, bondType);
                    rgroupAttachments.remove(i);
                } else {
                    // The bond is found either directly between ratom and the ligand, or through
                    // an attachment atom whose RLIGAND property is that ligand.
                    MolBond connection = getConnection(ratom, ratomLigand);
                    if (connection != null) {
                        MolAtom connectedLigand = connection.getOtherAtom(ratom);
                        // The attachment is added and the entry removed only when the ligand order
                        // can be set; otherwise the entry waits for the next pass.
                        if (ratom.setLigandOrder(order, connectedLigand)) {
                            int connectedBondType = connection.getType();
                            // A zero bond type takes the connection's type; a differing nonzero
                            // type is overridden by it after a warning, e.g. attachment type 2
                            // against connection type 1 becomes 1.
                            if (bondType == 0) {
                                bondType = connectedBondType;
                            } else if (bondType != connectedBondType) {
                                logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                                        "Incompatible attachment bond types: " + '\n' +
                                        "attachment: " + bondType + " R-ligand: " +
                                        connectedBondType + '\n' +
                                        "setting R-ligand bond type for attachment");
                                bondType = connectedBondType;
                            }
                            MolAtom attachment = MolImportUtil.addCleanedRgroupAttachmentPoint(
                                rgroupAtom, order, bondType);
                            // Attachments on type-134 atoms remember their ligand, so that a later
                            // entry can reach it through getConnection.
                            if (rgroupAtom.getAtno() == 134) {
                                attachment.putProperty(RLIGAND, ratomLigand);
                            }
                            rgroupAttachments.remove(i);
                        }
                    }
                }
            }
            // No entry was removed in this pass, so further passes can't make progress; the
            // leftovers are logged and stay in the list.
            if (size == rgroupAttachments.size()) {
                logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                        "molfile: " + path + " molname: " + record.molID + '\n' +
                        "Number of problematic attachments: " + size + '\n' +
                        "Problematic attachments: " + rgroupAttachments);
                break;
            }
        }
        // The union is fetched again because attachment points were added; RLIGAND is then dropped
        // from the type-138 atoms.
        MoleculeGraph union = rgmol.getGraphUnion();
        for (int i = union.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = union.getAtom(i);
            if (atom.getAtno() == 138) {
                atom.removeProperty(RLIGAND);
            }
        }
        rgmol.setGUIContracted(guiContracted);
    }

    /**
     * Returns the first legal attach atom of the superatom Sgroup that still has a free Rgroup
     * attachment, or null when all of them are taken.
     */
    private static MolAtom findFreeSgroupAttachmentAtom(SgroupAtom sgroupAtom) {
        SuperatomSgroup sgroup = sgroupAtom.getSgroup();
        MolAtom[] freeAttachAtoms = sgroup.getLegalAttachAtoms();
        for (MolAtom atom : freeAttachAtoms) {
            if (MolImportUtil.getFreeRgroupAttachmentCount(atom, sgroup) > 0) {
                return atom;
            }
        }
        return null;
    }

    /**
     * Prefers a direct bond. Otherwise it returns a bond of atom whose other end carries rligand
     * as its RLIGAND property, so an attachment atom placed earlier stands in for the ligand. It
     * returns null when neither exists.
     */
    private static MolBond getConnection(MolAtom atom, MolAtom rligand) {
        MolBond bond = atom.getBondTo(rligand);
        if (bond != null) {
            return bond;
        }
        for (int i = atom.getBondCount() - 1; i >= 0; i--) {
            bond = atom.getBond(i);
            MolAtom ligand = bond.getOtherAtom(atom);
            if (ligand.getProperty(RLIGAND) == rligand) {
                return bond;
            }
        }
        return null;
    }

    /**
     * Runs over the graph union so that atoms in Rgroup members lose these properties too;
     * MULTIPLIER, DCOUNT, TCOUNT and NU are cleared by the steps that use them.
     */
    private static void clearQProps(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = union.getAtomCount() - 1; i >= 0; i--) {
            MolAtom ma = union.getAtom(i);
            ma.setQProp(FRAGID, null);
            ma.setQProp(GROUPID, null);
            ma.setQProp(ONC, null);
        }
    }

    /**
     * Copies each record-level atom attribute onto its record atom. The group field is a position
     * in record.groups, not a group ID, and the atom number is 1-based, so atom 1 is atoms[0].
     * Out-of-range references are logged and skipped.
     */
    private void setRecordAtomAttributes() {
        for (VMNRecord.AtomAttribute attribute : record.atomAttributes) {
            if (attribute.group < 0 || attribute.group >= record.groups.length) {
                logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                    "Skipping atom attribute for non-existing group: " + attribute.group +
                    NL +
                    "attribute:" + NL +
                    attribute);
                continue;
            }
            if (attribute.atom > 0 && attribute.atom <= record.groups[attribute.group].atoms.length) {
                record.groups[attribute.group].atoms[attribute.atom - 1].addAttribute(attribute.type, attribute.value);
            } else {
                logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                    "Skipping atom attribute for non-existing atom: " + attribute.atom +
                    " in group: " + attribute.group +
                    NL +
                    "attribute:" + NL +
                    attribute);
            }
        }
    }

    /**
     * Returns the maximum group Id.
     */
    private int getMaxGroupID() {
        // Starting at 0 means a record with no groups, or only negative IDs, yields 0, and the
        // tables get a single slot.
        int maxID = 0;
        for (VMNRecord.Group group : record.groups) {
            maxID = Math.max(group.ID, maxID);
        }
        return maxID;
    }

    private void readGroups(Molecule mol) throws IOException {
        if (logger.isLoggable(Level.FINER)) {
            logGroupConnections(record);
        }

        // Only a record with exactly one group whose ID is 0 is read as a plain molecule; any
        // other layout needs an RgMolecule target.
        if (record.groups.length == 1 && record.groups[0].ID == 0) {
            // a single group with 0 ID: no Rgroups
            readAtoms(mol, record.groups[0]);
            readBonds(record.groups[0]);
            readDTCounts(mol);
        } else {
            if (!(mol instanceof RgMolecule)) {
                throw new MolFormatException("Rgroups can only be added to an RgMolecule.");
            }
            RgMolecule rgmol = (RgMolecule)mol;
            // All groups' atoms are created before any bonds are read; group 0 goes straight into
            // the target and the other groups into molecules of their own.
            for (VMNRecord.Group group : record.groups) {
                if (group.ID == 0) {
                    readAtoms(rgmol, group);
                } else {
                    readRGroupAtoms(group);
                }
            }
            // Deuterium and tritium atoms are added per group only once that group's bonds exist.
            for (VMNRecord.Group group : record.groups) {
                readBonds(group);
                readDTCounts(groupMols[group.ID]);
            }
        }
    }

    private void addRGroups(RgMolecule rgmol) throws IOException {
        // Each non-scaffold group's attachments are read while its molecule is still in groupMols,
        // and then addRGroup moves it; the scaffold atoms stay reachable through groupMolAtoms.
        for (VMNRecord.Group group : record.groups) {
            if (group.ID != 0) {
                readAttachments(rgmol, group);
                addRGroup(rgmol, group.ID);
            }
        }
    }

    private void readAtoms(Molecule mol, VMNRecord.Group group) {
        // NOTE: atoms are built before bonds
        MolAtom[] mas = new MolAtom[group.atoms.length];
        for (int i = 0; i < group.atoms.length; i++) {
            mas[i] = createAtom(mol, group.atoms[i]);
            setAttributes(mol, mas[i], group.atoms[i], group.ID);
        }
        groupMolAtoms[group.ID] = mas;
        groupMols[group.ID] = mol;
    }

    /**
     * Each Rgroup gets its own molecule, prepared for VMN import like the target; addRGroup later
     * splits it into members.
     */
    private void readRGroupAtoms(VMNRecord.Group group) {
        Molecule m = new Molecule();
        m.clearForImport("vmn");
        readAtoms(m, group);
    }

    private void readBonds(VMNRecord.Group group) throws MolFormatException {
        ArrayList<MolBond> aromBonds = new ArrayList<MolBond>();
        Molecule mol = groupMols[group.ID];
        MolAtom[] mas = groupMolAtoms[group.ID];
        for (int i = 0; i < group.atoms.length; i++) {
            VMNRecord.Atom atom = group.atoms[i];
            if (i < 0 || i >= mas.length) {
                throw new MolFormatException("Invalid group atom index in R" + group.ID + ": " + i);
            }
            MolAtom ma1 = mas[i];
            // only read bonds between atoms i and id > i to avoid duplicates
            for (VMNRecord.Bond bond : atom.bonds) {
                // Ligand numbers are 1-based and each bond is listed at both of its ends. Ligand 0
                // (id -1) marks an attachment point, which readAttachments handles instead. An id
                // of i or less means the pair was already built from the other end.
                int id = bond.ligand - 1;
                if (id < 0 || id <= i) {
                    continue;
                }
                if (id < 0 || id >= mas.length) {
                    throw new MolFormatException("Invalid group atom index in R" + group.ID + ": " + id);
                }
                MolAtom ma2 = mas[id];
                MolBond mb = new MolBond(ma1, ma2);
                mol.add(mb);
                // Type-4 bonds are collected and typed only after all bonds of the group exist;
                // other types are set straight away.
                int type = getMolBondType(bond.type);
                if (type == 4) {
                    aromBonds.add(mb);
                } else {
                    mb.setType(type);
                }
                // stereo flags depend on the atom order in the molecule
                boolean straight = mol.indexOf(ma1) < mol.indexOf(ma2);
                // Only the bits in mask 48 are set, from the record's stereo code mapped by
                // getMolBondStereo1 according to the atom order.
                mb.setFlags(getMolBondStereo1(bond.stereo, straight), 48);
            }
        }
        for (MolBond mb : aromBonds) {
            mb.setType(4);
        }
    }

    private void readAttachments(RgMolecule rgmol, VMNRecord.Group group) throws MolFormatException {
        Molecule mol = groupMols[group.ID];

        // Each atom gets its connected-component ID as FRAGID, which findGroupConnections matches
        // to choose the connection rows of that fragment.
        int[] fragIds = mol.findComponentIds(); 
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            mol.getAtom(i).setQProp(FRAGID, fragIds[i]);
        }

        // check attachments for duplicates (given as (connection index, onc) tuple)
        BitSet attachmentDuplicateCheck = new BitSet();

        MolAtom[] mas = groupMolAtoms[group.ID];
        for (int i = 0; i < group.atoms.length; i++) {
            VMNRecord.Atom atom = group.atoms[i];
            MolAtom ma1 = mas[i];
            for (VMNRecord.Bond bond : atom.bonds) {
                // A ligand number of 0 marks an attachment point; its bond type field packs the
                // attachment order and the bond type, which getONC and getBondType unpack.
                if (bond.ligand == 0) {
                    int onc = getONC(bond.type);
                    int mbtype = getMolBondType(getBondType(bond.type));
                    // g0 is the first connection row of this group whose child atom lies in ma1's
                    // fragment, or -1 if there is none.
                    int g0 = findGroupConnections(group.ID, ma1.getQPropAsInt(FRAGID));
                    // A repeated (g0, onc) pair within this group is logged as a duplicate but is
                    // still read.
                    if (isDuplicateAttachment(g0, onc, attachmentDuplicateCheck)) {
                        logger.severe("Molecule name: " + rgmol.getName() + " molfile: " + path +
                            " - duplicate attachment " + "(2 attachments with order " + onc +
                            ") in group R" + group.ID);
                    }
                    // ONC must be set before readAttachment, since setAttachment reads it back as
                    // the attachment order.
                    ma1.setQProp(ONC, onc);
                    ma1.setQProp(GROUPID, group.ID);
                    readAttachment(ma1, group.ID, g0, onc, mbtype);
                }
            }
        }
    }

    /**
     * Encodes the pair as 10 * g0 + onc, e.g. g0 = 3 and onc = 2 give bit 32; pairs with a
     * negative part are never recorded and count as not duplicate.
     */
    private static boolean isDuplicateAttachment(int g0, int onc, BitSet attachmentDuplicateCheck) {
        if (g0 < 0 || onc < 0) {
            return false;
        }
        int code = 10 * g0 + onc;
        if (attachmentDuplicateCheck.get(code)) {
            return true;
        } else {
            attachmentDuplicateCheck.set(code);
            return false;
        }
    }

    /**
     * Finds the parent atom that an attachment point hangs on by reading connection row g0 + onc -
     * 1, and records the result through setAttachment. Cases it can't resolve fall back to
     * UNKNOWN_PARENT_ATOM with a warning; malformed indexes throw MolFormatException.
     */
    private void readAttachment(MolAtom ma1, int groupID, int g0, int onc, int mbtype) throws MolFormatException {
        if (g0 == -1) {
            logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                "molfile: " + path + " molname: " + record.molID + '\n' +
                "groupID=" + groupID + " onc=" + onc +
                " - attachment point without parent R-atom ligand" + '\n' +
                "setting unknown attachment parent");
            setAttachment(ma1, UNKNOWN_PARENT_ATOM, mbtype, groupID);
            return;
        }
        // A fragment's rows are consecutive, so onc counts on from g0: g0 = 5 and onc = 2 select
        // row 6.
        int connIndex = g0 + onc - 1;
        if (connIndex < 0 || connIndex >= record.groupConnections.length) {
            throw new MolFormatException("groupID=" + groupID + " g0=" + g0 + " onc=" + onc +
                " - connection table index " + connIndex + " is out of range [0.." +
                record.groupConnections.length + ")");
        }
        VMNRecord.GroupConnection conn = record.groupConnections[connIndex];
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("groupID=" + groupID + " g0=" + g0 + " onc=" + onc + '\n' +
                "conn.child=" + conn.child + " conn.childAtom=" + conn.childAtom + '\n' +
                "conn.parent=" + conn.parent + " conn.parentAtom=" + conn.parentAtom);
        }
        // A row that belongs to another child group can't describe this attachment, so the parent
        // is set unknown.
        if (conn.child != groupID) {
            logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                "molfile: " + path + " molname: " + record.molID + '\n' +
                "groupID=" + groupID + " g0=" + g0 + " onc=" + onc +
                " - inconsistent attachment data: " +
                "conn.child (" + conn.child + ") != groupID (" + groupID + ")" + '\n' +
                "setting unknown attachment parent");
            setAttachment(ma1, UNKNOWN_PARENT_ATOM, mbtype, groupID);
            return;
        }
        int parentID = conn.parent;
        int ligandID = conn.parentAtom;
        // The parent group must have its atoms built, that is, a filled slot in groupMolAtoms.
        if (parentID < 0 || parentID >= groupMolAtoms.length || groupMolAtoms[parentID] == null) {
            throw new MolFormatException("groupID=" + groupID +
                " - invalid parent group ID in connection table: " + parentID);
        }
        if (ligandID > 0) {
            // Case 1: parent atom specified
            if (ligandID > groupMolAtoms[parentID].length) {
                throw new MolFormatException("groupID=" + groupID +
                    " parent ligandID=" + ligandID + " is out of range [0.." +
                    groupMolAtoms[parentID].length + "]");
            }
            // ligandID is a 1-based atom number within the parent group.
            MolAtom ma2 = groupMolAtoms[parentID][ligandID - 1];
            setAttachment(ma1, ma2, mbtype, groupID);
        } else if (ligandID < 0) {
            // Case 2: parent connectivity table identifier
            // (the bond doesn't specify a parent R-atom, but uses
            // a connectivity table identifier in the parent-atom's place).
            logger.finest("groupID=" + groupID + " - redirecting to parent table, parentID=" + parentID);
            // The negated value becomes the order within the parent group's rows, counted from its
            // first row, e.g. -2 selects that group's second row. The recursion passes parentID as
            // the group ID, so the child check applies to the parent group.
            readAttachment(ma1, parentID, findGroupConnections(parentID), -ligandID, mbtype);
        } else {
            // Case 3: parent atom not specified (can't resolve), the parent is set unknown
            logger.warning("molfile: " + path + " molname: " + record.molID + '\n' +
                "groupID=" + groupID + " g0=" + g0 + " onc=" + onc + '\n' +
                "parent ligand ID is 0, possibly multicenter");
            setAttachment(ma1, UNKNOWN_PARENT_ATOM, mbtype, groupID);
        }
    }

    /**
     * Turns a resolved parent into an RGroupAttachment entry, using ra's ONC query property as the
     * order; setRGroupAttachments applies these entries after all Rgroups are added.
     */
    private void setAttachment(MolAtom ra, MolAtom pa, int mbtype, int parentID) {
        int onc = ra.getQPropAsInt(ONC);
        // find real ligand if attached atom is Sgroup atom
        if (pa instanceof SgroupAtom) {
            SuperatomSgroup sgroup = ((SgroupAtom)pa).getSgroup();
            pa = findRLigand(sgroup, parentID);
            assert pa != null;
        }
        rgroupAttachments.add(new RGroupAttachment(ra, pa, onc, mbtype));
        // These properties exist only for the debug labels built by fillAtomLabels.
        if (logger.isLoggable(Level.FINER)) {
            ra.setQProp(ATTACH_ATOM + onc, pa);
            ra.setQProp(ATTACH_BONDTYPE + onc, mbtype);
        }
    }

    /**
     * Returns the atom of <code>sgroup</code> on the first crossing bond to an
     * atom with the given rid, or <code>null</code> if there is none.
     */
    private static MolAtom findRLigand(SuperatomSgroup sgroup, int rid) {
        MolBond[] xbonds = sgroup.findCrossingBonds();
        for (MolBond xbond : xbonds) {
            if (xbond.getAtom1().getRgroup() == rid) {
                return xbond.getAtom2();
            } else if (xbond.getAtom2().getRgroup() == rid) {
                return xbond.getAtom1();
            }
        }
        return null;
    }

    /**
     * Works on the scaffold atoms in groupMolAtoms[0]. For every listed Rgroup ID, a separate
     * multicenter Sgroup over the same 1-based atoms is built and given a central atom. That atom
     * is bonded to the atom getRAtom finds with that ID, if any. A position variation with any
     * out-of-range atom reference is skipped entirely.
     */
    private void readPositionVariations(Molecule mol) {
        MolAtom[] mas = groupMolAtoms[0];
        for (VMNRecord.PositionVariation posvar : record.positionVariations) {
            if (!isValidAtomRefs(posvar.atoms, mas)) {
                logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                    "molfile: " + path + " molname: " + record.molID + '\n' +
                    "readPositionVariations: atom reference is out of range, skipping position variation");
                continue;
            }
            // multiple R-atom IDs can be active
            for (int rid : posvar.groups) {
                MulticenterSgroup sg = new MulticenterSgroup(mol);
                for (int i : posvar.atoms) {
                    mol.setSgroupParent(mas[i - 1], sg, true);
                }
                sg.addCentralAtom();
                MolAtom ca = sg.getCentralAtom();
                MolAtom ra = getRAtom(rid, mol);
                if (ra != null) {
                     mol.add(new MolBond(ra, ca));
                } else {
                    logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                        "molfile: " + path + " molname: " + record.molID + '\n' +
                        "readPositionVariations: no R-atom with ID: " + rid);
                }
            }
        }
    }

    /**
     * True when every reference lies in 1..mas.length; an empty array counts as valid.
     */
    private static boolean isValidAtomRefs(int[] refs, MolAtom[] mas) {
        for (int i : refs) {
            if (i < 1 || i > mas.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * A value of -1 from getQPropAsInt is taken as absent. The count is fixed before the loop, so
     * the hydrogen atoms that addDeuteriumTritiumAtoms appends are not visited. Both counts are
     * cleared once used.
     */
    private void readDTCounts(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        int count = union.getAtomCount();
        for (int i = 0; i < count; i++) {
            MolAtom ma = mol.getAtom(i);
            int dcount = ma.getQPropAsInt(DCOUNT);
            if (dcount == -1) {
                continue;
            }
            int tcount = ma.getQPropAsInt(TCOUNT);
            assert tcount != -1;
            addDeuteriumTritiumAtoms(mol, ma, dcount, tcount);
            ma.setQProp(DCOUNT, null);
            ma.setQProp(TCOUNT, null);
        }
    }

    /**
     * Over the whole union, moves each MU value parked at atom creation onto the atom through
     * VMNAttributeUtil, then clears the query property.
     */
    private void readMultipliers(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        int count = union.getAtomCount();
        for (int i = 0; i < count; i++) {
            MolAtom ma = union.getAtom(i);
            int multiplier = ma.getQPropAsInt(MULTIPLIER);
            if (multiplier == -1) {
                continue;
            }
            VMNAttributeUtil.setMultiplier(ma, multiplier);
            ma.setQProp(MULTIPLIER, null);
        }
    }

    /**
     * @see #readRepeatingUnits0
     */
    private void readRepeatingUnits(Molecule mol) {
        // The scaffold comes first, then every member of every Rgroup, since member atoms carry
        // their own NU properties.
        readRepeatingUnits0(mol);
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule)mol;
            for (int i = rgmol.getRgroupCount() - 1; i >= 0; i--) {
                for (int j = rgmol.getRgroupMemberCount(i) - 1; j >= 0; j--) {
                    Molecule m = rgmol.getRgroupMember(i, j);
                    readRepeatingUnits0(m);
                }
            }
        }
    }

    /**
     * Creates repeating unit Sgroups from the atoms having the same numerotation
     * ("NU") QProp; the range is stored in the QProp M + numerotation.
     */
    private void readRepeatingUnits0(Molecule mol) {
        // Atoms sharing a NU value form one Sgroup: the first such atom in index order starts it,
        // and clearing NU on every member stops later atoms from starting a second one. The
        // subscript comes from the first atom's M + NU property, e.g. NU 105 reads key M105.
        int count = mol.getAtomCount();
        for (int i = 0; i < count; i++) {
            int numerotation = mol.getAtom(i).getQPropAsInt("NU");
            if (numerotation == -1) {
                continue;
            }

            String key = REPUNIT_PREFIX + numerotation;
            String range = (String)mol.getAtom(i).getQProp(key);
            RepeatingUnitSgroup sg = new RepeatingUnitSgroup(mol, "ht", 2);
            for (int j = i; j < count; j++) {
                MolAtom ma = mol.getAtom(j);
                if (numerotation == ma.getQPropAsInt("NU")) {
                    mol.setSgroupParent(ma, sg, true);
                    // A member that is a superatom has its own Sgroup moved under the repeating
                    // unit, leaving any old parent.
                    if (ma instanceof SgroupAtom) {
                        setParentSgroup(((SgroupAtom)ma).getSgroup(), sg);
                    }
                    ma.setQProp(key, null);
                    ma.setQProp("NU", null);
                }
            }
            // Central atoms of position variations covered by the unit are added, then brackets
            // are placed.
            addCentralAtoms(mol, sg);
            SgroupBracketGenerator.generateBracketCoords(sg, 1);
            sg.setSubscript(range);
        }
    }

    private void readMoieties(Molecule mol) throws MolFormatException {
        // Moieties refer to scaffold atoms; fragment IDs are computed once, and only when some
        // moiety needs them.
        MolAtom[] mas = groupMolAtoms[0];
        int[] fragIds = null;
        for (VMNRecord.Moiety moiety : record.moieties) {
            // NOTE: 1 to 1 moieties are skipped
            if (moiety.minCoefficient == 1 && moiety.maxCoefficient == 1) {
                continue;
            }
            if (fragIds == null) {
                fragIds = mol.getFragIds(1);
            }
            RepeatingUnitSgroup sg = new RepeatingUnitSgroup(mol, 2);
            // firstAtom is 1-based. Every scaffold atom in the same fragment as it joins the unit,
            // and the subscript reads min-max, e.g. coefficients 0 and 3 give "0-3".
            if (moiety.firstAtom < 1 || moiety.firstAtom > fragIds.length) {
                throw new MolFormatException("Moiety atom reference is out of range.");
            }
            int id = fragIds[moiety.firstAtom - 1];
            for (int i = 0; i < mas.length; i++) {
                if (fragIds[i] == id) {
                    mol.setSgroupParent(mas[i], sg, true);
                    if (mas[i] instanceof SgroupAtom) {
                        setParentSgroup(((SgroupAtom)mas[i]).getSgroup(), sg);
                    }
                }
            }
            addCentralAtoms(mol, sg);
            SgroupBracketGenerator.generateBracketCoords(sg, 1);
            sg.setSubscript("" + moiety.minCoefficient + "-" + moiety.maxCoefficient);
        }
    }

    /**
     * The central atoms of multicenter Sgroups whose atoms are all members of
     * <code>repunit</code> are added to the repeating unit Sgroup.
     */
    private static void addCentralAtoms(Molecule mol, RepeatingUnitSgroup repunit) {
        // Only Sgroups of type 14 are checked, each cast to MulticenterSgroup. A central atom
        // joins only when every atom of its Sgroup is already in the unit, so a partly covered one
        // stays out.
        for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sgroup = mol.getSgroup(i);
            if (sgroup.getType() == 14) {
                boolean contains = true;
                for (int j = sgroup.getAtomCount() - 1; j >= 0; j--) {
                    if (!repunit.hasAtom(sgroup.getAtom(j))) {
                        contains = false;
                        break;
                    }
                }
                if (contains) {
                    mol.setSgroupParent(((MulticenterSgroup)sgroup).getCentralAtom(), repunit, true);
                }
            }
        }
    }

    /**
     * Scans from the last atom, so among several atoms with the same Rgroup ID the highest-index
     * one is returned; returns null if there is none.
     */
    private static MolAtom getRAtom(int rid, Molecule mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getRgroup() == rid) {
                return atom;
            }
        }
        return null;
    }

    /**
     * Builds debug labels for every union atom from its ATTACH_ATOM and VMN_ query properties.
     */
    private static void fillAtomLabels(Molecule mol) {
        MoleculeGraph graph = mol.getGraphUnion();
        for (int i = graph.getAtomCount() - 1; i >= 0; i--) {
            fillAtomLabel(mol, graph.getAtom(i));
        }
    }

    private static void fillAtomLabel(Molecule mol, MolAtom ma) {
        String[] keys = ma.getQPropNames();
        for (String key : keys) {
            if (key.startsWith(ATTACH_ATOM)) {
                MolAtom pa = (MolAtom)ma.getQProp(key);
                // The order is the key suffix, e.g. ATTACH_ATOM2 gives 2, which also names the
                // matching ATTACH_BONDTYPE2 entry.
                int onc = Integer.parseInt(key.substring(ATTACH_ATOM_STRLEN));
                int mbtype = ma.getQPropAsInt(ATTACH_BONDTYPE + onc);
                fillAtomLabel(mol, ma, onc, pa, mbtype);
            } else if (key.startsWith(ATTRIBUTE_PREFIX)) {
               fillAtomLabel(ma, key.substring(ATTRIBUTE_PREFIX_STRLEN), ma.getQPropAsInt(key));
            }
        }
    }

    private static void fillAtomLabel(Molecule mol, MolAtom ma,
            int onc, MolAtom pa, int mbtype) {
        // Produces text such as "2:a5:b1" for order 2, a parent at index 4 and bond type 1; the
        // parent index is shown 1-based.
        fillAtomLabel(ma, "" + onc + ":a" + (mol.indexOf(pa) + 1) + ":b" + mbtype);
    }

    private static void fillAtomLabel(MolAtom ma, String name, int value) {
        fillAtomLabel(ma, name + "=" + value);
    }

    /**
     * Appends to any existing extra label with "; ", e.g. "SP=3" followed by "PA: MC" gives "SP=3;
     * PA: MC".
     */
    private static void fillAtomLabel(MolAtom ma, String text) {
        StringBuffer b = new StringBuffer();
        String label = ma.getExtraLabel();
        if (label != null) {
            b.append(label + "; ");
        }
        b.append(text);
        ma.setExtraLabel(new String(b));
    }

    private void addRGroup(RgMolecule mol, int rid) {
        Molecule m = groupMols[rid];
        // Each connected fragment of the group becomes a separate member of Rgroup rid.
        Molecule[] members = m.convertToFrags();
        for (Molecule member : members) {
            mol.addRgroup(rid, member);
        }
        groupMols[rid] = null; // help gc
    }

    /**
     * Resolves the record atom type in this order: element symbol, then G plus a number as a
     * type-134 atom with that Rgroup, then a three-letter peptide, then an abbreviated group, and
     * finally a type-136 alias atom holding the raw text. Charge, implicit H count and scaled
     * coordinates are then set on whichever atom was made.
     */
    private MolAtom createAtom(Molecule mol, VMNRecord.Atom atom) {
        MolAtom ma = null;
        int atno = -1;
        try {
            // A type that isn't a symbol may throw instead of returning -1; both cases leave atno
            // at -1.
            atno = PeriodicSystem.findAtomicNumber(atom.type);
        } catch (IllegalArgumentException e) {
            // atom type is not a symbol
        }
        if (atno == -1) {
            int rid = getRGroupID(atom.type);
            if (rid != 0) {
                ma = new MolAtom(134);
                ma.setRgroup(rid);
                mol.add(ma);
            } else {
                // NOTE: peptides are tried before abbrev groups
                ma = convertToPeptide(mol, atom.type, atom.getAttributeValue("DL"));
                if (ma == null) {
                    ma = convertToAbbrevGroup(mol, atom.type);
                    if (ma == null) {
                        ma = new MolAtom(136);
                        ma.setAliasstr(atom.type);
                        mol.add(ma);
                    }
                }
            }
        } else {
            ma = new MolAtom(atno);
            mol.add(ma);
        }
        ma.setCharge(atom.charge);
        ma.setImplicitHcount(atom.implHCount);
        ma.setX(normX(atom.X));
        ma.setY(normY(atom.Y));
        return ma;
    }

    /**
     * Reads the per-atom attributes, where -1 from getAttributeValue means absent. Some values go
     * straight onto the atom; others are parked as query properties for later steps: MULTIPLIER,
     * DCOUNT/TCOUNT, NU and M + NU.
     */
    private void setAttributes(Molecule mol, MolAtom ma, VMNRecord.Atom atom, int gid) {
        int massno = atom.getAttributeValue("AM");
        if (massno != -1) {
            ma.setMassno(massno);
        }
        int av = atom.getAttributeValue("AV");
        if (av != -1) {
            ma.putProperty("AV", av);
        }
        int multiplier = atom.getAttributeValue("MU");
        if (multiplier != -1) {
            ma.setQProp(MULTIPLIER, multiplier);
        }
        int position = atom.getAttributeValue("SP");
        if (position != -1) {
            fillAtomLabel(ma, "SP", position);
        }
        int deuteriumtritium = atom.getAttributeValue("DT");
        if (deuteriumtritium != -1) {
            int dcount = VMNAttributeUtil.getDeuteriumCount(deuteriumtritium);
            int tcount = VMNAttributeUtil.getTritiumCount(deuteriumtritium);
            // Type-136 atoms keep D/T as attribute data; other atoms get the counts parked for
            // readDTCounts, which adds explicit atoms once bonds exist.
            if (ma.getAtno() != 136) {
                // D/T atoms are added later in readDTCounts
                ma.setQProp(DCOUNT, dcount);
                ma.setQProp(TCOUNT, tcount);
            } else {
                VMNAttributeUtil.setDeuteriumTritium(ma, dcount, tcount);
            }
        }
        int carbonring = atom.getAttributeValue("CR");
        if (carbonring != -1) {
            VMNAttributeUtil.setCarbonRing(ma, carbonring);
        }
        int polymer = atom.getAttributeValue("PA");
        if (polymer != -1) {
            // Each part named whose bit VMNAttributeUtil reports as nonzero is listed, e.g. with
            // only bits 16 and 4 the label reads "PA: MC EG".
            setCompositeAttributeInLabel(ma, polymer, "PA",
                new String[] {"MC", "XL", "EG", "DE", "GM"},
                new int[] {16, 8, 4, 2, 1});
        }
        // NU below 100 on a type-136 atom is looked up as homology data under alias plus number,
        // e.g. alias R and 7 give key R7. NU of 100 or more is a repeating unit, whose range comes
        // from M + NU in the same group. Values without data are only logged.
        int numerotation = atom.getAttributeValue("NU");
        if (numerotation != -1) {
            if (record.data != null) {
                // Case 1: homology data
                if (ma.getAtno() == 136) {
                    assert ma.getAliasstr() != null;
                    String key = ma.getAliasstr() + numerotation;
                    String value = record.data.getValue(gid, key);
                    if (value != null) {
                        VMNAttributeUtil.setTextNotes(ma, value);
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("---- NUMEROTATION for " + ma + ": " +
                                numerotation + " interpreted as homology data: " + key + " = " + value);
                        }
                    } else {
                        // A missing key at 100 or more is reported by the repeating unit branch
                        // below instead.
                        if (numerotation < 100) {
                            if (logger.isLoggable(Level.FINER)) {
                                logger.finer("---- NUMEROTATION for " + ma + ": " +
                                    numerotation + " could not find homology data in AMN for key: " + key);
                            }
                            logger.info(AMN_ERROR_LOG_PREFIX + '\n' +
                                "molfile: " + path + " molname: " + record.molID + '\n' +
                                "No AMN data in G" + gid + " for " + key + " File: " + path);
                        }
                    }
                }
                // Case 2: repeating unit
                if (numerotation >= 100) {
                    String key = REPUNIT_PREFIX + numerotation;
                    String value = record.data.getValue(gid, key);
                    if (value != null) {
                        ma.setQProp(key, value);
                        ma.setQProp("NU", numerotation);
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("---- NUMEROTATION for " + ma + ": " +
                                numerotation + " interpreted as repunit range: " + key + " = " + value);
                        }
                    } else {
                        if (logger.isLoggable(Level.FINER)) {
                            logger.finer("---- NUMEROTATION for " + ma + ": " +
                                numerotation + " could not find repunit range in AMN for key: " + key);
                        }
                        logger.info(AMN_ERROR_LOG_PREFIX + '\n' +
                            "molfile: " + path + " molname: " + record.molID + '\n' +
                            "No AMN data in G" + gid + " for " + key + " File: " + path);
                    }
                }
            } else {
                logger.info(AMN_ERROR_LOG_PREFIX + '\n' +
                    "molfile: " + path + " molname: " + record.molID + '\n' +
                    "AMN is missing, data cannot be set for NU=" + numerotation);
            }
        }
    }

    /**
     * Adds <code>dcount</code> deuterium and <code>tcount</code> tritium
     * ligands to the atom <code>ma</code> in the molecule <code>mol</code>.
     * The numerotation QProps of <code>ma</code> are copied to the new atoms.
     *
     * @param mol molecule to which the atoms are added
     * @param ma atom to which the D/T atoms are bonded
     * @param dcount number of deuterium
     * @param tcount number of tritium
     */
    private void addDeuteriumTritiumAtoms(Molecule mol, MolAtom ma,
            int dcount, int tcount) {
        // The new hydrogen atoms inherit NU and its M + NU range from ma, so readRepeatingUnits
        // later puts them in the same unit.
        int numerotation = ma.getQPropAsInt("NU");
        int count = dcount + tcount;
        for (int i = 0; i < count; i++) {
            MolAtom ligand = new MolAtom(1);
            // The first dcount atoms get symbol D and the rest T, e.g. dcount 2 and tcount 1 give
            // D, D, T.
            String symbol = (i < dcount) ? "D" : "T";
            ligand.setForSpecIsotopeSymbol(symbol);
            if (numerotation != -1) {
                ligand.setQProp("NU", numerotation);
                String key = REPUNIT_PREFIX + numerotation;
                ligand.setQProp(key, ma.getQProp(key));
            }
            mol.add(ligand);
            MolBond bond = new MolBond(ma, ligand);
            mol.add(bond);
            // Each ligand is placed after its bond is added, so every placement sees the ligands
            // added before it.
            CleanUtil.setBestLigandPosition(ma, ligand);
        }
    }

    /**
     * Adds a label line called <code>name</code> to the atom label of
     * <code>ma</code>, listing the <code>subnames</code> whose
     * <code>subtypes</code> bit is set in <code>value</code>.
     *
     * @param ma atom to which the attribute is set
     * @param value bitwise attribute value
     * @param name name of the attribute
     * @param subnames names of the attribute parts
     * @param subtypes bits of the attribute parts
     */
    private static void setCompositeAttributeInLabel(MolAtom ma, int value,
            String name, String[] subnames, int[] subtypes) {
        // The label starts with the attribute name and a colon, and each selected part name
        // follows after a space.
        StringBuffer b = new StringBuffer();
        b.append(name + ":");
        for (int i = 0; i < subnames.length; i++) {
            if (VMNAttributeUtil.getAttributeValue(value, subtypes[i]) != 0) {
                b.append(" " + subnames[i]);
            }
        }
        fillAtomLabel(ma, new String(b));
    }

    /**
     * Only three-character names are tried, with case normalised, e.g. "ALA" and "aLa" both become
     * "Ala". A DL value of 2 gives configuration 1, 4 gives 2, and anything else 0. A
     * MolFormatException from the reader counts as no match and yields null, so createAtom tries
     * the next kind.
     */
    private static SgroupAtom convertToPeptide(Molecule mol, String name, int dl) {
        if (name.length() != 3) {
            return null;
        }
        char[] peptideLetters = name.toCharArray();
        peptideLetters[0] = Character.toUpperCase(peptideLetters[0]);
        peptideLetters[1] = Character.toLowerCase(peptideLetters[1]);
        peptideLetters[2] = Character.toLowerCase(peptideLetters[2]);
        name = new String(peptideLetters);
        int configuration = 0;
        switch (dl) {
            case 2:
                configuration = 1;
                break;
            case 4:
                configuration = 2;
                break;
        }
        try {
            return peptideReader.threeLetterStrToSgroup(mol, name, configuration);
        } catch (MolFormatException e) {}
        return null;
    }

    /**
     * Null means the name is not a known abbreviation, and a known name that can't be built throws
     * IllegalStateException. A found group is contracted, its first atom is taken as the
     * superatom, and the whole group is fused into mol.
     */
    private static SgroupAtom convertToAbbrevGroup(Molecule mol, String name) {
        if (abbrevGroups == null) {
            loadAbbrevGroups();
        }
        Molecule m = abbrevGroups.getAbbrevGroup(name);
        if (m == null) {
            if (abbrevGroups.containsKey(name)) {
                final String errorMsg = ABBREVGROUP_ERROR_LOG_PREFIX + '\n' +
                    "Could not get abbreviated group: " + name;
                logger.severe(errorMsg);
                throw new IllegalStateException(errorMsg);
            } else {
                return null;
            }
        } else {
            m.contractSgroups();
            SgroupAtom atom = (SgroupAtom)m.getAtom(0);
            mol.fuse(m);
            return atom;
        }
    }

    private static void loadAbbrevGroups() {
        // The storage is shared only once loaded, so no other instance sees it half filled.
        AbbrevGroupStorage storage = new AbbrevGroupStorage("/beldetia/marvin/io/formats/vmn/" + ABBREV_GROUP_FILE);
        // The storage is filled by a preload that this thread waits for; an interrupt is
        // swallowed, and an empty storage afterwards throws IllegalStateException.
        storage.setDimension(2);
        storage.setUserAbbreviationsAllowed(false);
        storage.prepareLoading();
        storage.startPreload();
        try {
            storage.joinPreload();
        } catch (InterruptedException e) {}
        abbrevGroups = storage;
        if (abbrevGroups.isEmpty()) {
            final String errorMsg =
                "loadAbbrevGroups: could not load abbrev group file: " + ABBREV_GROUP_FILE;
            logger.severe(ABBREVGROUP_ERROR_LOG_PREFIX + '\n' + errorMsg);
            throw new IllegalStateException(errorMsg);
        }
    }

    /**
     * G followed by an integer: "G12" gives 12. "G", "Gx" and names not starting with G give 0,
     * and so does "G0", which createAtom then treats as not an Rgroup.
     */
    private static int getRGroupID(String str) {
        if (str.length() >= 2 && str.charAt(0) == 'G') {
            try {
                return Integer.parseInt(str.substring(1));
            } catch (NumberFormatException e) {}
        }
        return 0;
    }

    /**
     * Types 1 to 4 pass through, 5 and 6 become single bonds, and any other code becomes 0.
     */
    private static int getMolBondType(int btype) {
        switch (btype) {
            case 1: case 2: case 3:
                return btype;
            case 4:
                return 4;
            case 5: case 6:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Record stereo codes come in pairs (1/8, 2/16, 4/32, 6/48) that map alike. Codes 2 and 4 swap
     * their result when ma1 comes after ma2, e.g. code 2 gives 32 in order and 16 reversed.
     * Unknown codes give 0.
     */
    private static int getMolBondStereo1(int bstereo, boolean straight) {
        switch (bstereo) {
            case 1: case 8:
                return 0;
            case 2: case 16:
                return straight ? 32 : 16;
            case 4: case 32:
                return straight ? 16 : 32;
            case 6: case 48:
                return 48;
            case 27:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Attachment bond types are negative; negating leaves the order in the bits above the low
     * byte, e.g. x = -515 gives 515 >> 8 = 2.
     */
    private static int getONC(int x) {
        return -x >> 8;
    }

    /**
     * Low byte of the negated value, e.g. x = -515 gives 515 & 0xFF = 3.
     */
    private static int getBondType(int x) {
        return -x & 0xFF;
    }

    /**
     * Find the connections table index of <code>rid</code> and corresponding
     * <code>fid</code>
     */
    private int findGroupConnections(int rid, int fid)  throws MolFormatException {
        // Rows of one child group are taken as consecutive from its first row. The scan stops with
        // a warning at the first row of another group, and it returns the first row whose 1-based
        // child atom lies in fragment fid. It returns -1 when the group has no rows, for group 0,
        // or when the rows run out.
        MolAtom[] mas = groupMolAtoms[rid];
        int i = findGroupConnections(rid);
        if (i == -1) {
            return -1;
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("g0: findGroupConnections: rid=" + rid + " fid=" + fid);
            logger.finest("start index: " + i);
        }
        for (; i < record.groupConnections.length; i++) {
            // NOTE: fid is determined using the attached atom idx.
            int index = record.groupConnections[i].childAtom - 1;
            if (record.groupConnections[i].child != rid) {
                logger.warning(VMN_ERROR_LOG_PREFIX + '\n' +
                    "Could not find fragment ID: " + fid + " in group: R" + rid);
                return -1;
            }
            if (index < 0 || index >= mas.length) {
                throw new MolFormatException("Invalid connection table: child atom index = " + index);
            }
            if (mas[index].getQPropAsInt(FRAGID) == fid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find the first connections table index of <code>rid</code>.
     */
    private int findGroupConnections(int rid) {
        // Group 0 is the scaffold and is never a child, so it has no rows.
        if (rid == 0) {
            return -1;
        }
        for (int i = 0; i < record.groupConnections.length; i++) {
            if (record.groupConnections[i].child == rid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Always an RgMolecule, so a record with Rgroups can be read into a molecule this module
     * creates.
     */
    public Molecule createMol() {
        return new RgMolecule();
    }

    private static double normX(double x) {
        return X_SCALE * x;
    }

    private static double normY(double y) {
        return Y_SCALE * (y - 50);
    }

    /**
     * Prints one tab-separated line per connection row under a header, at FINER.
     */
    private static void logGroupConnections(VMNRecord record) {
        StringBuffer b = new StringBuffer();
        b.append("\nChild\tChNode\tParent\tPNode\n");
        for (VMNRecord.GroupConnection conn : record.groupConnections) {
            b.append("" + conn.child + TAB + conn.childAtom + TAB +
                conn.parent + TAB + conn.parentAtom + NL);
        }
        logger.finer(new String(b));
    }

    /**
     * Detaches child from its current parent Sgroup before adding it, so it ends up with a single
     * parent.
     */
    private static void setParentSgroup(Sgroup child, Sgroup parent) {
        Sgroup oldParent = child.getParentSgroup();
        if (oldParent != null) {
            oldParent.removeChildSgroup(child);
        }
        parent.addChildSgroup(child);
    }
}
