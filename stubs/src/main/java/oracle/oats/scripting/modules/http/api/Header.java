// Stand-in for the load-testing host's API: a header that a request sets.
package oracle.oats.scripting.modules.http.api;

/** A header that a request sends; Modify sets it, replacing any value it had. */
public record Header(String name, String value, HeaderAction action) {
  public enum HeaderAction { Modify }
}
