// Stand-in for the host toolkit: makes the fixers that an XML configuration names.
package beldetia.fixers;

import beldetia.checkers.StructureCheckerFactory;

import java.io.InputStream;
import java.util.List;

/**
 * The configuration names fixer classes as <code>&lt;fixer class="..."/&gt;</code>.
 */
public class StructureFixerFactory {

    private final List<Class<?>> classes;

    /**
     * @param loader loads the named classes; null for this class's own loader
     */
    public StructureFixerFactory(ClassLoader loader, InputStream config) {
        classes = StructureCheckerFactory.readClasses(loader, config, "fixer");
    }

    /**
     * A new fixer whose {@link FixesExternal} names the error code, or null.
     */
    public AbstractStructureFixer createFixer(String errorCode) {
        for (Class<?> cls : classes) {
            FixesExternal fixes = cls.getAnnotation(FixesExternal.class);
            if (fixes != null && fixes.value().equals(errorCode)) {
                return (AbstractStructureFixer)StructureCheckerFactory.newInstance(cls);
            }
        }
        return null;
    }
}
