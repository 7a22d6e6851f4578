// Stand-in for the host toolkit: element symbols, through CDK.
package beldetia.struc;

import org.openscience.cdk.config.Elements;

public class PeriodicSystem {

    /**
     * The atomic number of an exact element symbol ("Cl", not "CL"), -1 otherwise.
     */
    public static int findAtomicNumber(String symbol) {
        Elements element = Elements.ofString(symbol);
        return (element.number() > 0 && element.symbol().equals(symbol)) ? element.number() : -1;
    }
}
