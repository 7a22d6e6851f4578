// Stand-in for the host toolkit: the description of a structure fixer.
package beldetia.fixers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FixerInfo {
    String name();
    String description();
    String actionStringToken();
}
