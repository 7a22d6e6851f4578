// Stand-in for the host toolkit: a repeating unit Sgroup with its subscript.
package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

public class RepeatingUnitSgroup extends Sgroup {

    private String subscript = null;

    public RepeatingUnitSgroup(Molecule mol, String connectivity, int options) {
        super(7);
    }

    public RepeatingUnitSgroup(Molecule mol, int options) {
        super(7);
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }
}
