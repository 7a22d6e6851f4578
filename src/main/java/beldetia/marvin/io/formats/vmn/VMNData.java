package beldetia.marvin.io.formats.vmn;

import java.util.HashMap;
import java.util.Map;

/**
 * The text AMN companion of a VMN record. Its first token is the molecule ID. After the first
 * line, a line <code>G&lt;n&gt;</code> makes group n current (group 0 before any), and a line
 * <code>KEY=VALUE</code> stores the trimmed VALUE under KEY for the current group; other lines
 * are skipped.
 */
public class VMNData {

	private final Map<Integer, Map<String, String>> groupValues = new HashMap<Integer, Map<String, String>>();

	public VMNData(String amn) {
		String[] lines = amn.split("\r?\n");
		int gid = 0;
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i].trim();
			int eq = line.indexOf('=');
			if (line.matches("G\\d+")) {
				gid = Integer.parseInt(line.substring(1));
			} else if (eq > 0) {
				groupValues.computeIfAbsent(gid, k -> new HashMap<String, String>())
						.put(line.substring(0, eq), line.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * The value of key in group gid, or null.
	 */
	public String getValue(int gid, String key) {
		Map<String, String> values = groupValues.get(gid);
		return (values == null) ? null : values.get(key);
	}
}
