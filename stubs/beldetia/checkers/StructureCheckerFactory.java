// Stand-in for the host toolkit: makes the checkers that an XML configuration names.
package beldetia.checkers;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The configuration names checker classes as <code>&lt;checker class="..."/&gt;</code>.
 */
public class StructureCheckerFactory {

    private final List<Class<?>> classes;

    /**
     * @param loader loads the named classes; null for this class's own loader
     */
    public StructureCheckerFactory(ClassLoader loader, InputStream config) {
        classes = readClasses(loader, config, "checker");
    }

    /**
     * The classes of the configuration's elements of that tag, in order.
     */
    public static List<Class<?>> readClasses(ClassLoader loader, InputStream config, String tag) {
        ClassLoader classLoader = (loader == null) ? StructureCheckerFactory.class.getClassLoader() : loader;
        List<Class<?>> classes = new ArrayList<Class<?>>();
        try (InputStream in = config) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                classes.add(Class.forName(((Element)nodes.item(i)).getAttribute("class"), true, classLoader));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid " + tag + " configuration: " + e.getMessage(), e);
        }
        return classes;
    }

    /**
     * A new checker whose {@link CheckerInfo} action string token is token, or null.
     */
    public StructureChecker createChecker(String token) {
        for (Class<?> cls : classes) {
            CheckerInfo info = cls.getAnnotation(CheckerInfo.class);
            if (info != null && info.actionStringToken().equals(token)) {
                return (StructureChecker)newInstance(cls);
            }
        }
        return null;
    }

    public static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }
}
