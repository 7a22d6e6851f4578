// Stand-in for the host toolkit: amino acid residues as superatom Sgroups.
package beldetia.marvin.io.formats.peptide;

import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.util.HashMap;
import java.util.Map;

public class PeptideReader {

    /**
     * Residue SMILES of the standard amino acids; the two <code>*</code> are the N and C
     * attachment points.
     */
    private static final Map<String, String> RESIDUES = new HashMap<String, String>();

    static {
        String[] residues = {
            "Ala", "*NC(C)C(=O)*", "Arg", "*NC(CCCNC(N)=N)C(=O)*", "Asn", "*NC(CC(N)=O)C(=O)*",
            "Asp", "*NC(CC(=O)O)C(=O)*", "Cys", "*NC(CS)C(=O)*", "Gln", "*NC(CCC(N)=O)C(=O)*",
            "Glu", "*NC(CCC(=O)O)C(=O)*", "Gly", "*NCC(=O)*", "His", "*NC(Cc1c[nH]cn1)C(=O)*",
            "Ile", "*NC(C(C)CC)C(=O)*", "Leu", "*NC(CC(C)C)C(=O)*", "Lys", "*NC(CCCCN)C(=O)*",
            "Met", "*NC(CCSC)C(=O)*", "Phe", "*NC(Cc1ccccc1)C(=O)*", "Pro", "*N1CCCC1C(=O)*",
            "Ser", "*NC(CO)C(=O)*", "Thr", "*NC(C(C)O)C(=O)*", "Trp", "*NC(Cc1c[nH]c2ccccc12)C(=O)*",
            "Tyr", "*NC(Cc1ccc(O)cc1)C(=O)*", "Val", "*NC(C(C)C)C(=O)*"};
        for (int i = 0; i < residues.length; i += 2) {
            RESIDUES.put(residues[i], residues[i + 1]);
        }
    }

    /**
     * Fuses the residue of the three-letter name into mol as a contracted superatom Sgroup and
     * returns its Sgroup atom. Its name gets "D-" for configuration 1 and "L-" for 2.
     */
    public SgroupAtom threeLetterStrToSgroup(Molecule mol, String name, int configuration) throws MolFormatException {
        String smiles = RESIDUES.get(name);
        if (smiles == null) {
            throw new MolFormatException("Unknown amino acid: " + name);
        }
        String prefix = (configuration == 1) ? "D-" : (configuration == 2) ? "L-" : "";
        Molecule residue = AbbrevGroupStorage.createGroup(prefix + name, smiles);
        residue.contractSgroups();
        SgroupAtom atom = (SgroupAtom)residue.getAtom(0);
        mol.fuse(residue);
        return atom;
    }
}
