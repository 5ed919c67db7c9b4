// A plain stand-in of the management console on localhost:17001. It checks nothing (no
// credentials, no session): it answers each page the script asks for with fresh values, prints
// each request and keeps it, with the values it issued, so that a test can compare the two.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every page answers 200; anything under /em that is not a page answers with an empty body. */
public final class Console {
  /**
   * One request as received, and the values that its answer issued. A name issued twice on one
   * page keeps its second value, the one that the script's index 1 captures.
   */
  public record Exchange(String method, String path, String query, Headers headers, String body,
      Map<String, String> issued) {}

  private final HttpServer server;
  private final List<Exchange> exchanges = Collections.synchronizedList(new ArrayList<>());
  /** Starts at ten digits, so every _afrLoop matches the script's \d{10,}. */
  private long next = 1_000_000_000L;

  private Console() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 17001), 0);
    server.createContext("/em", this::handle);
  }

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("console stand-in listening on http://localhost:17001/em");
  }

  public static Console start() throws IOException {
    Console console = new Console();
    console.server.start();
    return console;
  }

  public void stop() {
    server.stop(0);
  }

  public List<Exchange> exchanges() {
    return exchanges;
  }

  private void handle(HttpExchange http) throws IOException {
    String method = http.getRequestMethod();
    String path = http.getRequestURI().getRawPath();
    String query = http.getRequestURI().getRawQuery();
    String body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, String> issued = new LinkedHashMap<>();
    byte[] page = page(method, path, issued).getBytes(StandardCharsets.UTF_8);
    Headers headers = new Headers();
    headers.putAll(http.getRequestHeaders());
    exchanges.add(new Exchange(method, path, query, headers, body, issued));
    System.out.println(method + " " + path + (query == null ? "" : "?" + query)
        + (body.isEmpty() ? "" : " " + body));
    http.getResponseHeaders().set("Content-Type", path.endsWith("/LoginStatusServlet")
        ? "text/xml; charset=UTF-8" : "text/html; charset=UTF-8");
    http.sendResponseHeaders(200, page.length == 0 ? -1 : page.length);
    http.getResponseBody().write(page);
    http.close();
  }

  /**
   * Paths are matched by their ends, since the farm page's link moves the later ones. A form
   * page's submit answers with one _afrLoop.
   */
  private String page(String method, String path, Map<String, String> issued) {
    boolean post = method.equals("POST");
    if (path.equals("/em") || path.endsWith("/targetauth/emaslogout.jsp")) {
      return loops(2, issued);
    }
    if (path.endsWith("/LoginStatusServlet")) {
      return "<root><mutualAccessKey>" + fresh("mutualAccessKey", "mac_", issued)
          + "</mutualAccessKey></root>";
    }
    if (path.endsWith("/faces/targetauth/emasLogin")) {
      return post ? loops(1, issued) : form(issued, "<iframe name=\"afr::PushIframe\" src=\""
          + fresh("src", "/em/afr/blank.html?v=", issued) + "\"></iframe>"
          + input("progressPercentage::_afrProcessState", issued) + input("t_farm", issued)
          + input("svgVersion", issued));
    }
    if (path.endsWith("/faces/targetauth/adaPreferences")) {
      return post ? loops(1, issued) : form(issued, "");
    }
    if (path.endsWith("/faces/as/as/wlFarmHome")) {
      return post ? loops(1, issued) : form(issued, "<a id=\"emTemplate:topsubview:eqegl1\" href=\""
          + fresh("href", "/em/s", issued) + "/\">Home</a>");
    }
    return "";
  }

  private String loops(int count, Map<String, String> issued) {
    StringBuilder page = new StringBuilder("<html><body>");
    for (int i = 0; i < count; i++) {
      page.append("<a href=\"/em/faces/x?_afrLoop=").append(fresh("_afrLoop", "", issued)).append("\">.</a>");
    }
    return page.append("</body></html>").toString();
  }

  /** A form page: ctrl-state twice, the form name and the ViewState, around the page's own parts. */
  private String form(Map<String, String> issued, String parts) {
    String firstCtrlState = fresh("_adf.ctrl-state", "cs", issued);
    String formName = fresh("org.apache.myfaces.trinidad.faces.FORM", "f", issued);
    return "<html><body><a href=\"/em/faces/x?_adf.ctrl-state=" + firstCtrlState + "\">.</a>"
        + "<form id=\"" + formName + "\" method=\"post\" action=\"/em/faces/x?_adf.ctrl-state="
        + fresh("_adf.ctrl-state", "cs", issued) + "\">" + parts
        + "<input type=\"hidden\" name=\"org.apache.myfaces.trinidad.faces.FORM\" value=\""
        + formName + "\">"
        + "<input type=\"hidden\" name=\"javax.faces.ViewState\" value=\""
        + fresh("javax.faces.ViewState", "!-vs", issued) + "\"></form></body></html>";
  }

  private String input(String name, Map<String, String> issued) {
    return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + fresh(name, "v", issued) + "\">";
  }

  private String fresh(String name, String prefix, Map<String, String> issued) {
    String value = prefix + next++;
    issued.put(name, value);
    return value;
  }
}
