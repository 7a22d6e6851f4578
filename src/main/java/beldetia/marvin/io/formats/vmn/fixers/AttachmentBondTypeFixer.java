/*
 * Copies each R-atom ligand bond type onto the attachment bond paired with it. It reads the
 * result's bond list as pairs, attachment bond first and R-atom bond second, in the order
 * AttachmentBondTypeChecker writes them.
 */
package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.struc.MolBond;

import java.util.List;

/**
 * Fixes attachment bond type errors via {@link MolBond#setType(int) }, so that it's consistent with R-atom ligand bond type.
 */
@FixesExternal("VMN_ATTACHMENT_BOND_TYPE_ERROR")
@FixerInfo(name = "Fixes attachment bond type errors.",
description = "Sets attachment bond type to corresponding R-atom ligand bond type",
actionStringToken = "fixattachmentbondtypeerror")
public class AttachmentBondTypeFixer extends AbstractStructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        List<MolBond> bonds = result.getBonds();
        int size = bonds.size();
        // If assertions are disabled and the count is odd, bonds.get(i + 1) throws on the last
        // element.
        assert size % 2 == 0;
        for (int i=0; i<size; i += 2) {
            MolBond abond = bonds.get(i);
            MolBond rbond = bonds.get(i + 1);
            abond.setType(rbond.getType());
        }
        // Success is reported unconditionally, including for an empty list.
        return true;
    }

}
