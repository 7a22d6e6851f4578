/*
 * Reports pseudo atoms whose alias HomologyConstants.isAnyGroup rejects and which the bond
 * classifier marks as ring members. prepare runs first for each molecule and classifies its bonds,
 * and check then reads the ring membership by union atom index. Because the classifier keeps the
 * data of the last molecule classified, check is only meaningful after prepare has run on the same
 * molecule.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.Molecule;
import beldetia.util.RgMoleculeBondClassifier;

/**
 * Checker for non-XX homologies in ring atoms.
 * It has 1 error code:
 * <ol>
 * <li> {@link #VMN_HOMOLOGY_IN_RING_ERROR}(1) - homology in ring error 
 * </ol>
 */
@CheckerInfo(name = "Homology in Ring Checker",
localMenuName = "Homology in Ring",
description = "Detects non-XX type homology atoms in rings.",
noErrorMessage = "Homology in ring is OK.",
oneErrorMessage = "Non-XX type homology atom in ring.",
moreErrorMessage = "Non-XX type homology atoms in rings.",
severity = CheckerSeverity.ERROR, actionStringToken = "homologyinringerror")
public class HomologyInRingChecker extends VMNPseudoAtomChecker {

    public static final String VMN_HOMOLOGY_IN_RING_ERROR = "VMN_HOMOLOGY_IN_RING_ERROR";
    /**
     * prepare fills this and check reads it, so it holds the ring data of the most recently
     * prepared molecule.
     */
    private RgMoleculeBondClassifier classifier;
    
    public HomologyInRingChecker() {
        super(VMN_HOMOLOGY_IN_RING_ERROR);
        this.classifier = new RgMoleculeBondClassifier();
    }

    @Override
    public boolean prepare(Molecule molecule) {
        // Returning false makes check1 return null without scanning any atoms.
        if (!HomologyConstants.containsHomology(molecule)) {
            return false;
        }
        classifier.classify(molecule);
        return true;
    }

    @Override
    public boolean check(String alias, int atomIndex) {
        if (HomologyConstants.isAnyGroup(alias)) {
            return true;
        }
        // TRUE flags the atom, UNKNOWN aborts the whole check, and any other value accepts it. The
        // message uses a 1-based index, so atomIndex 4 is reported as atom 5.
        switch (classifier.getRingmembershipOfAtom(atomIndex)) {
            default: { 
                return true;
            }
            case TRUE: {
                return false;
            }
            case UNKNOWN: {
                throw new IllegalArgumentException("Ring membership of non-XX homology atom " + (atomIndex+1) + " is ambiguous.");
            }
        }
    }
}
