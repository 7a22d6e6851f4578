// Stand-in for the host toolkit: configuration text reading.
package beldetia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.stream.Collectors;

public class ConfigUtils {

    /**
     * The whole text, lines joined by "\n"; closes the reader.
     */
    public static String getContent(BufferedReader reader) throws IOException {
        try (BufferedReader r = reader) {
            return r.lines().collect(Collectors.joining("\n"));
        }
    }
}
