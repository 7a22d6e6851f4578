// Stand-in for the host toolkit: the description of a structure checker.
package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckerInfo {
    String name();
    String localMenuName();
    String description();
    String noErrorMessage();
    String oneErrorMessage();
    String moreErrorMessage();
    CheckerSeverity severity();
    /**
     * The token that names the checker in an action string.
     */
    String actionStringToken();
}
