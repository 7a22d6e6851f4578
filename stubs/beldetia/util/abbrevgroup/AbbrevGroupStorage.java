// Stand-in for the host toolkit: abbreviated groups read from a file, built through CDK.
package beldetia.util.abbrevgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The resource holds one group a line, <code>NAME SMILES</code>; blank and <code>#</code> lines
 * are skipped. Each <code>*</code> in the SMILES is an attachment point.
 */
public class AbbrevGroupStorage {

    private static final Logger logger = Logger.getLogger(AbbrevGroupStorage.class.getName());

    private final String resourcePath;
    private final Map<String, String> smilesByName = new HashMap<String, String>();
    private int dimension = 2;
    private boolean userAbbreviationsAllowed = true;
    private Thread preload = null;

    public AbbrevGroupStorage(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    /**
     * Kept only: the stand-in reads the given file alone.
     */
    public void setUserAbbreviationsAllowed(boolean allowed) {
        userAbbreviationsAllowed = allowed;
    }

    public void prepareLoading() {
        smilesByName.clear();
    }

    public void startPreload() {
        preload = new Thread(this::load);
        preload.start();
    }

    public void joinPreload() throws InterruptedException {
        preload.join();
    }

    private synchronized void load() {
        InputStream in = AbbrevGroupStorage.class.getResourceAsStream(resourcePath);
        if (in == null) {
            logger.severe("No abbreviated group file: " + resourcePath);
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2 && !fields[0].startsWith("#")) {
                    smilesByName.put(fields[0], fields[1]);
                }
            }
        } catch (IOException e) {
            logger.severe("Could not read " + resourcePath + ": " + e.getMessage());
        }
    }

    public synchronized boolean isEmpty() {
        return smilesByName.isEmpty();
    }

    public synchronized boolean containsKey(String name) {
        return smilesByName.containsKey(name);
    }

    /**
     * A new molecule holding the group as one superatom Sgroup, or null when the name is unknown
     * or its SMILES does not parse.
     */
    public synchronized Molecule getAbbrevGroup(String name) {
        String smiles = smilesByName.get(name);
        return (smiles == null) ? null : createGroup(name, smiles);
    }

    /**
     * Builds the group of the SMILES as a superatom Sgroup called name, with an attachment point
     * for each <code>*</code>; null when the SMILES does not parse.
     */
    public static Molecule createGroup(String name, String smiles) {
        IAtomContainer container;
        try {
            container = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles);
        } catch (InvalidSmilesException e) {
            return null;
        }
        int attachmentPointCount = 0;
        Molecule mol = new Molecule();
        Map<IAtom, MolAtom> atoms = new IdentityHashMap<IAtom, MolAtom>();
        for (IAtom a : container.atoms()) {
            if (a.getAtomicNumber() == 0) {
                attachmentPointCount++;
                continue;
            }
            MolAtom atom = new MolAtom(a.getAtomicNumber());
            atom.setCharge(a.getFormalCharge());
            atom.setImplicitHcount(a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount());
            mol.add(atom);
            atoms.put(a, atom);
        }
        for (IBond b : container.bonds()) {
            MolAtom a1 = atoms.get(b.getBegin());
            MolAtom a2 = atoms.get(b.getEnd());
            if (a1 != null && a2 != null) {
                MolBond bond = new MolBond(a1, a2);
                bond.setType(b.isAromatic() ? 4 : b.getOrder().numeric());
                mol.add(bond);
            }
        }
        SuperatomSgroup sgroup = new SuperatomSgroup(name, attachmentPointCount);
        for (int i = 0; i < mol.getAtomCount(); i++) {
            mol.setSgroupParent(mol.getAtom(i), sgroup, true);
        }
        return mol;
    }
}
