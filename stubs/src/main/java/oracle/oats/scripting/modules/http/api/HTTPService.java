// Stand-in for the load-testing host's API: its HTTP module. It sends real requests and captures
// real values from their answers, with the members that script.java calls and no others.
package oracle.oats.scripting.modules.http.api;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Requests go out one at a time, and each answer becomes the last response, the one that the
 * following solve and solveXPath calls read. Captured values live under the variable's name and
 * come back through {{name,default}} placeholders.
 */
public class HTTPService {
  public enum Source { Html }

  public enum EncodeOptions { None }

  /** A query or form parameter; a null value marks the one-argument form, sent as written. */
  public record Param(String name, String value) {}

  /** A {{name,default}} placeholder, or an escaped brace #{ or #}. */
  private static final Pattern PLACEHOLDER =
      Pattern.compile("\\{\\{([^{},]+),([^{}]*)\\}\\}|#([{}])");

  private final IteratingVUserScript vuser;
  private final Map<String, String> variables = new HashMap<>();
  private final HttpClient following = client(HttpClient.Redirect.NORMAL);
  private final HttpClient notFollowing = client(HttpClient.Redirect.NEVER);
  private String userAgent;
  private String acceptLanguage;
  private String lastBody = "";
  private String lastContentType = "";

  /** The script is passed in so that db. placeholders read its databanks and steps count requests. */
  public HTTPService(IteratingVUserScript vuser) {
    this.vuser = vuser;
  }

  private static HttpClient client(HttpClient.Redirect redirect) {
    return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).followRedirects(redirect).build();
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public void setAcceptLanguage(String acceptLanguage) {
    this.acceptLanguage = acceptLanguage;
  }

  public Param[] querystring(Param... params) {
    return params;
  }

  public Param[] postdata(Param... params) {
    return params;
  }

  /** Name and value are URL-encoded when the request is sent. */
  public Param param(String name, String value) {
    return new Param(name, value);
  }

  /** The text is name=value with the value already encoded, so it goes out as written. */
  public Param param(String nameValue) {
    return new Param(nameValue, null);
  }

  public Header[] headers(Header... headers) {
    return headers;
  }

  public Header header(String name, String value, Header.HeaderAction action) {
    return new Header(name, value, action);
  }

  public void get(int id, String url, Param[] querystring, Header[] headers, boolean followRedirects,
      String requestCharset, String responseCharset) throws Exception {
    send(id, "GET", url, querystring, null, headers, followRedirects, requestCharset, responseCharset);
  }

  public void post(int id, String url, Param[] querystring, Param[] postdata, Header[] headers,
      boolean followRedirects, String requestCharset, String responseCharset) throws Exception {
    send(id, "POST", url, querystring, postdata, headers, followRedirects, requestCharset, responseCharset);
  }

  /**
   * The answer's charset decodes it; a refused connection or a status outside 2xx ends the
   * iteration with an error that names the request.
   */
  private void send(int id, String method, String url, Param[] querystring, Param[] postdata,
      Header[] headers, boolean followRedirects, String requestCharset, String responseCharset)
      throws Exception {
    Charset charset = charset(requestCharset);
    String target = resolve(url);
    if (querystring != null) {
      target += (target.contains("?") ? "&" : "?") + encode(querystring, charset);
    }
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(target))
        .header("User-Agent", userAgent)
        .header("Accept-Language", acceptLanguage)
        .method(method, postdata == null ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(encode(postdata, charset), charset));
    for (Header header : headers == null ? new Header[0] : headers) {
      request.setHeader(header.name(), resolve(header.value()));
    }
    String named = "request " + id + " " + method + " " + target;
    vuser.requestSent();
    HttpResponse<byte[]> response;
    try {
      response = (followRedirects ? following : notFollowing)
          .send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (IOException e) {
      throw new IOException(named + " failed: " + e, e);
    }
    System.out.println(named + " -> " + response.statusCode());
    if (response.statusCode() / 100 != 2) {
      throw new IOException(named + " answered " + response.statusCode());
    }
    lastBody = new String(response.body(), charset(responseCharset));
    lastContentType = response.headers().firstValue("Content-Type").orElse("");
  }

  /** The script passes true for optional throughout: no match leaves the variable with no value. */
  public void solve(String variable, String regex, String errorText, boolean optional, Source source,
      int index, EncodeOptions encode) throws IOException {
    Matcher matcher = Pattern.compile(resolve(regex)).matcher(lastBody);
    String value = null;
    for (int found = 0; found <= index && matcher.find(); found++) {
      if (found == index) {
        value = matcher.group(1);
      }
    }
    store(variable, value);
  }

  /**
   * An XML answer is read as XML; any other is read as HTML, whose element names come upper case.
   * The recorded value is there for the reader only.
   */
  public void solveXPath(String variable, String xpath, String recordedValue, int index,
      EncodeOptions encode) throws Exception {
    Document page;
    if (lastContentType.contains("/xml")) {
      page = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(lastBody)));
    } else {
      DOMParser parser = new DOMParser();
      parser.parse(new InputSource(new StringReader(lastBody)));
      page = parser.getDocument();
    }
    NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
        .evaluate(resolve(xpath), page, XPathConstants.NODESET);
    store(variable, index < nodes.getLength() ? nodes.item(index).getTextContent() : null);
  }

  private void store(String variable, String value) {
    if (value == null) {
      variables.remove(variable);
      System.out.println("capture " + variable + ": nothing matched");
    } else {
      variables.put(variable, value);
      System.out.println("capture " + variable + " = " + value);
    }
  }

  /** A variable with no value, or an empty one, gives way to the placeholder's default. */
  private String resolve(String text) throws IOException {
    Matcher matcher = PLACEHOLDER.matcher(text);
    StringBuilder resolved = new StringBuilder();
    while (matcher.find()) {
      String replacement = matcher.group(3);
      if (replacement == null) {
        String value = value(matcher.group(1));
        replacement = value == null || value.isEmpty() ? matcher.group(2) : value;
      }
      matcher.appendReplacement(resolved, Matcher.quoteReplacement(replacement));
    }
    matcher.appendTail(resolved);
    return resolved.toString();
  }

  /** db.BANK.FIELD reads the field of that databank's current record. */
  private String value(String name) throws IOException {
    if (name.startsWith("db.")) {
      String[] parts = name.split("\\.", 3);
      return vuser.getDatabank(parts[1]).get(parts[2]);
    }
    return variables.get(name);
  }

  private String encode(Param[] params, Charset charset) throws IOException {
    StringJoiner encoded = new StringJoiner("&");
    for (Param param : params) {
      encoded.add(param.value() == null ? resolve(param.name())
          : URLEncoder.encode(resolve(param.name()), charset) + "="
              + URLEncoder.encode(resolve(param.value()), charset));
    }
    return encoded.toString();
  }

  /** A null charset means UTF-8; the others are Java charset names. */
  private static Charset charset(String name) {
    return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
  }
}
