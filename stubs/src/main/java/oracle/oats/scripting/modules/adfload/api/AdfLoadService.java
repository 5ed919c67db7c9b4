// Stand-in for the load-testing host's API: the script only holds this service and calls nothing on it.
package oracle.oats.scripting.modules.adfload.api;

/** Held by the script in an @ScriptService field; it has no members because none is called. */
public class AdfLoadService {
}
