import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.Console;
import standin.Console.Exchange;
import standin.Runner;

/**
 * Runs the script for two iterations through the runner against the console stand-in, then
 * checks, job by job, that what the console received is what it issued.
 */
public class ScriptTest {
  /**
   * Compared with a field after exactly one URL decode, so a value encoded twice would still show
   * `%xx` and fail.
   */
  private static final String EVENT_PAYLOAD =
      "<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"type\"><s>action</s></k></m>";
  /**
   * One list per iteration, each opening with its request to `/em`.
   */
  private static final List<List<Exchange>> passes = new ArrayList<>();
  /**
   * Everything the two-iteration run printed; the step lines are counted from it.
   */
  private static String report;

  @BeforeClass
  public static void runTwoIterations() throws Exception {
    // The second record is on another loopback name and has no password.
    Path databank = Files.createTempDirectory("databank");
    Files.writeString(databank.resolve("AtsCredentials.csv"),
        "login-host,username,password\nlocalhost,alice,secret1\n127.0.0.1,bob,\n");
    // `getDatabank` reads this property, so it must be set before `run` and is cleared afterwards
    // so later runs fall back to the default folder.
    System.setProperty("databank.dir", databank.toString());
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Console console = Console.start();
    try {
      // Step lines go to `printed`; the `finally` restores the real stream even when an iteration
      // throws.
      System.setOut(new PrintStream(printed, true));
      Runner.run(2);
    } finally {
      System.setOut(out);
      // Stopping here leaves nothing on the port, which the refused-connection test depends on.
      console.stop();
      System.clearProperty("databank.dir");
    }
    report = printed.toString();
    for (Exchange exchange : console.exchanges()) {
      // A new pass starts at each `/em` request; an exchange before the first one would hit
      // `passes.get(-1)` and throw.
      if (exchange.path().equals("/em")) {
        passes.add(new ArrayList<>());
      }
      passes.get(passes.size() - 1).add(exchange);
    }
  }

  @Test
  public void everyRequestCarriesTheBrowserIdentity() {
    for (List<Exchange> pass : passes) {
      for (Exchange exchange : pass) {
        assertTrue(exchange.headers().getFirst("User-Agent").startsWith("Mozilla/4.0 (compatible; MSIE 7.0;"));
        assertEquals("en-us", exchange.headers().getFirst("Accept-Language"));
      }
    }
  }

  @Test
  public void loginCarriesTheLoginPageValues() {
    List<Exchange> pass = passes.get(0);
    Exchange page = find(pass, "GET", "/faces/targetauth/emasLogin", 0);
    // The `/em` answer issues two `_afrLoop` values and `issued` keeps the second, which the login
    // page request must carry.
    assertCarriesLoopOf(pass.get(0), page);
    // The push-frame request comes right after the page, and its path plus query must equal the
    // iframe `src`.
    Exchange pushFrame = pass.get(pass.indexOf(page) + 1);
    assertEquals(page.issued().get("src"), pushFrame.path() + "?" + pushFrame.query());

    Exchange submit = find(pass, "POST", "/faces/targetauth/emasLogin", 0);
    assertPostsBackItsPage(page, submit);
    Map<String, String> body = form(submit.body());
    for (String name : List.of("progressPercentage::_afrProcessState", "t_farm", "svgVersion")) {
      assertEquals(name, page.issued().get(name), body.get(name));
    }
    assertEquals("alice", body.get("t_username"));
    assertEquals("secret1", body.get("t_password"));
    assertEquals("{progressPercentage={visible=true}}", body.get("oracle.adf.view.rich.DELTAS"));
    assertEquals(EVENT_PAYLOAD, body.get("event.emasLogin6"));

    // The 51st and 52nd status polls: the last poll's issued key must come back as
    // `loginDone4emas` on the next one.
    Exchange lastPoll = find(pass, "GET", "/LoginStatusServlet", 50);
    Exchange done = find(pass, "GET", "/LoginStatusServlet", 51);
    assertEquals(lastPoll.issued().get("mutualAccessKey"), form(done.query()).get("loginDone4emas"));
  }

  @Test
  public void preferenceSubmitCarriesItsOwnPageValues() {
    List<Exchange> pass = passes.get(0);
    Exchange page = find(pass, "GET", "/faces/targetauth/adaPreferences", 0);
    assertCarriesLoopOf(find(pass, "POST", "/faces/targetauth/emasLogin", 0), page);
    assertPostsBackItsPage(page, find(pass, "POST", "/faces/targetauth/adaPreferences", 0));
  }

  @Test
  public void farmHomeLeadsTheLaterRequestsUnderItsLink() {
    List<Exchange> pass = passes.get(0);
    Exchange farm = find(pass, "GET", "/faces/as/as/wlFarmHome", 0);
    assertCarriesLoopOf(find(pass, "POST", "/faces/targetauth/adaPreferences", 0), farm);
    for (Exchange later : pass.subList(pass.indexOf(farm) + 1, pass.size())) {
      // `href` is a prefix such as `/em/s1000000042`, and every later request in the pass must sit
      // under it.
      assertTrue(later.path(), later.path().startsWith(farm.issued().get("href")));
    }
  }

  @Test
  public void logoutCarriesTheFarmPageValuesAndItsPayloadEncodedOnce() {
    List<Exchange> pass = passes.get(0);
    Exchange farm = find(pass, "GET", "/faces/as/as/wlFarmHome", 0);
    Exchange logout = find(pass, "POST", "/faces/as/as/wlFarmHome", 0);
    assertPostsBackItsPage(farm, logout);
    assertEquals(EVENT_PAYLOAD, form(logout.body()).get("event.emTemplate:topsubview:file_log_out"));
    assertCarriesLoopOf(logout, find(pass, "GET", "/targetauth/emaslogout.jsp", 0));
  }

  @Test
  public void loginPageReloadCarriesTheLogoutPageLoop() {
    List<Exchange> pass = passes.get(0);
    // The second GET of the login page, after logout, must carry the logout page's last
    // `_afrLoop`.
    assertCarriesLoopOf(find(pass, "GET", "/targetauth/emaslogout.jsp", 0),
        find(pass, "GET", "/faces/targetauth/emasLogin", 1));
  }

  @Test
  public void eachIterationTakesTheNextRecord() {
    assertEquals(2, passes.size());
    for (Exchange exchange : passes.get(0)) {
      assertEquals("localhost:17001", exchange.headers().getFirst("Host"));
    }
    for (Exchange exchange : passes.get(1)) {
      assertEquals("127.0.0.1:17001", exchange.headers().getFirst("Host"));
    }
    assertEquals("bob", form(find(passes.get(1), "POST", "/faces/targetauth/emasLogin", 0).body()).get("t_username"));
    for (String step : List.of("[1] ", "[2] ", "[3] ", "[4] ")) {
      // Each numbered step must be printed exactly twice, once per iteration, as lines beginning
      // `step [1] ` and so on.
      assertEquals(step, 2, report.lines().filter(line -> line.startsWith("step " + step)).count());
    }
  }

  @Test
  public void emptyPasswordSendsTheRecordedDefault() {
    Exchange submit = find(passes.get(1), "POST", "/faces/targetauth/emasLogin", 0);
    // Bob's password field is empty, and `resolve` replaces an empty value with the placeholder's
    // default.
    assertEquals("PASSWORD_PLACEHOLDER", form(submit.body()).get("t_password"));
  }

  @Test
  public void refusedConnectionEndsTheIterationNamingTheRequest() {
    // The console stand-in is stopped by now, so nothing listens on the port.
    try {
      Runner.run(1);
    } catch (Exception e) {
      // `send` names the failed request by its id, method and full target before the cause.
      assertTrue(e.getMessage(), e.getMessage().startsWith("request 273 GET http://localhost:17001/em"));
      return;
    }
    // Reached only when the run returns normally.
    throw new AssertionError("the run went through with no console");
  }

  /** The request carries the _afrLoop that the answer before it issued last. */
  private static void assertCarriesLoopOf(Exchange answer, Exchange request) {
    assertEquals(answer.issued().get("_afrLoop"), form(request.query()).get("_afrLoop"));
  }

  /** A submit carries its own page's ctrl-state in its query, and its ViewState and form name. */
  private static void assertPostsBackItsPage(Exchange page, Exchange submit) {
    assertEquals(page.issued().get("_adf.ctrl-state"), form(submit.query()).get("_adf.ctrl-state"));
    Map<String, String> body = form(submit.body());
    for (String name : List.of("javax.faces.ViewState", "org.apache.myfaces.trinidad.faces.FORM")) {
      assertEquals(name, page.issued().get(name), body.get(name));
    }
  }

  /** The nth request with this method whose path ends so. */
  private static Exchange find(List<Exchange> pass, String method, String pathEnd, int nth) {
    // Skips the first `nth` matches; `orElseThrow` fails the test when the pass has fewer.
    return pass.stream().filter(e -> e.method().equals(method) && e.path().endsWith(pathEnd))
        .skip(nth).findFirst().orElseThrow();
  }

  /** Decodes a query or form body once, as the console's own framework would. */
  private static Map<String, String> form(String encoded) {
    Map<String, String> fields = new HashMap<>();
    for (String pair : encoded.split("&")) {
      // Splitting at the first `=` lets a value hold further `=` signs, and a repeated name keeps
      // its last value.
      int equals = pair.indexOf('=');
      fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
          URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
    }
    return fields;
  }
}
