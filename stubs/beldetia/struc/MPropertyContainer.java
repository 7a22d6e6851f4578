// Stand-in for the host toolkit: the properties of a record.
package beldetia.struc;

import java.util.LinkedHashMap;

public class MPropertyContainer extends LinkedHashMap<String, Object> {
}
