// Does the load-testing host's part, and no more: creates the script, fills its services and
// calls initialize(), run() once per iteration, then finish().
package standin;

import java.lang.reflect.Field;
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import oracle.oats.scripting.modules.basic.api.ScriptService;
import oracle.oats.scripting.modules.http.api.HTTPService;

/** Runs the script for the number of iterations given as its argument, 1 by default. */
public final class Runner {
  private Runner() {
  }

  /** Exits non-zero when an iteration throws, after printing what failed. */
  public static void main(String[] args) {
    try {
      run(args.length > 0 ? Integer.parseInt(args[0]) : 1);
    } catch (Exception e) {
      System.err.println("iteration failed: " + e.getMessage());
      System.exit(1);
    }
  }

  /** The first iteration that throws ends the run with its exception. */
  public static void run(int iterations) throws Exception {
    // script sits in the default package, so it can only be reached by name.
    IteratingVUserScript script = (IteratingVUserScript)
        Class.forName("script").getDeclaredConstructor().newInstance();
    for (Field field : script.getClass().getDeclaredFields()) {
      if (field.isAnnotationPresent(ScriptService.class)) {
        field.setAccessible(true);
        field.set(script, field.getType() == HTTPService.class
            ? new HTTPService(script) : new AdfLoadService());
      }
    }
    script.initialize();
    for (int i = 0; i < iterations; i++) {
      script.run();
    }
    script.finish();
  }
}
