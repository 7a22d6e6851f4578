// Stand-in for the host toolkit: the external error code that a fixer fixes.
package beldetia.fixers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FixesExternal {
    String value();
}
