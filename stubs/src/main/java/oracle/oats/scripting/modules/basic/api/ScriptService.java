// Stand-in for the load-testing host's API: the mark on a script's service fields.
package oracle.oats.scripting.modules.basic.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field that the host fills with a service; kept at run time so the runner finds it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ScriptService {
}
