/*
 * Drives one virtual user through a pass of the /em web console over HTTP: open the login page,
 * post credentials, poll a login status servlet, open a preference page, open the farm home page,
 * log out and land back on the login page. Every URL is built from the current databank record's
 * login-host and the fixed port 17001. Values the server hands out (view state, control state,
 * _afrLoop tokens, a mutual access key, form names, a path prefix) are captured from one response
 * with solve or solveXPath and fed into later requests through {{name,fallback}} substitution.
 * Each capture reads the response of the request just before it, so requests and captures cannot
 * be reordered without breaking that chain. Four beginStep/endStep pairs split the pass into named
 * steps.
 */
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import oracle.oats.scripting.modules.basic.api.ScriptService;
import oracle.oats.scripting.modules.http.api.HTTPService;
import oracle.oats.scripting.modules.http.api.Header;

/**
 * In this framework, initialize runs once for each virtual user before its iterations, run runs
 * once per iteration, and finish runs once after the last iteration.
 */
public class script extends IteratingVUserScript {
  /**
   * Injected HTTP engine. Every request, every capture and every {{...}} substitution in run goes
   * through it. A variable that solve or solveXPath stores is therefore visible to every later
   * call in the same pass, which is how tokens travel from one response to the next request.
   */
  @ScriptService HTTPService http;
  @ScriptService AdfLoadService adfload;
  
  /**
   * Runs before any iteration, so the browser identity set here applies to every request of every
   * pass this virtual user makes.
   */
  public void initialize() throws Exception {
                // Sets the User-Agent value sent with the requests that follow.
                http.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.04506.648; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; InfoPath.1)");
                // Sets the Accept-Language value en-us for the requests that follow.
                http.setAcceptLanguage("en-us");
  }
  
  /**
   * One full login-to-logout pass. Requests run strictly in the order written. Each solve or
   * solveXPath parses the response of the request directly above it. Each {{name,fallback}}
   * placeholder takes the variable's current value, or the text after the comma when that name has
   * no value, so a failed capture is replaced by a fixed fallback rather than stopping the pass.
   */
  public void run() throws Exception 
  {
    // Moves the AtsCredentials databank to its next record. This makes login-host, username and
    // password all come from one row for this whole pass. The first request already needs
    // login-host, so this call has to come before any request.
    getDatabank("AtsCredentials").getNextDatabankRecord();
    // Step 1 groups the whole sign-in: entry page, login form and its resources, credential POST,
    // status polling and the final loginDone call.
    beginStep("[1] Oracle Enterprise Manager", 0);
    // Entry GET on /em, whose response supplies the first _afrLoop token. In this and every later
    // URL, {{db.AtsCredentials.login-host,emhost.example}} inserts the host from the current
    // record, or emhost.example when that field has no value. Port 17001 is written literally in
    // every URL, so a different port means editing each request.
    http.get(273,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em",
             null, 
             null, 
             true, 
             "UTF8",
             "UTF8");

    // Stores into _afrLoop_1 from the /em response. Inside these evaluated strings #{ and #} stand
    // for literal braces, so the pattern is _afrLoop=(\d{10,}): a run of at least ten digits. For
    // example, _afrLoop=3848671974451 yields 3848671974451, while a run of nine digits does not
    // match. The integer 1 picks which match is kept; _afrLoop_3, _5 and _7 pass 0 instead.
    http.solve("_afrLoop_1",
               "_afrLoop=(\\d#{10,#})",
               "", 
               true,
               HTTPService.Source.Html, 
               1,
               HTTPService.EncodeOptions.None);

    // Opens the login form, sending the token just captured. If _afrLoop_1 found nothing, the
    // fallback digits after the comma are sent. _afrWindowId is sent as the literal text null.
    // This response feeds all seven captures that follow, so no request may be inserted between
    // this GET and them.
    http.get(283,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/faces/targetauth/emasLogin",
             http.querystring(
                                                 http.param("target","Farm_oim_domain"), 
                                                 http.param("type","oracle_ias_farm"), 
                                                 http.param("FromContextInitFilter","true"), 
                                                 http.param("_afrLoop","{{_afrLoop_1,384867197445187}}"),
                                                 http.param("_afrWindowMode","0"),
                                                 http.param("_afrWindowId","null")
                                               ), 
             null, 
             true, 
             "UTF8",
             "UTF8");

    http.solveXPath("web.framesrc.afrPushIframe",
                    ".//IFRAME[@name='afr::PushIframe']/@src",
                    "/em/afr/blank.html", 
                    0, 
                    HTTPService.EncodeOptions.None);

    // Captures the value of the hidden javax.faces.ViewState input into javax.faces.ViewState1.
    // The lazy (.+?) stops at the first closing quote, so value="!-abc" gives !-abc. The login
    // POST sends it back as its javax.faces.ViewState field.
    http.solve("javax.faces.ViewState1",
               "<input type=\"hidden\" name=\"javax\\.faces\\.ViewState\" value=\"(.+?)\"",
               "", 
               true,
               HTTPService.Source.Html, 
               0,
               HTTPService.EncodeOptions.None);

    // Captures the _adf.ctrl-state value up to the first double quote, ampersand or single quote.
    // For example, emasLogin?_adf.ctrl-state=k6_4&x=1 yields k6_4. The index is 1 rather than 0,
    // as with _afrLoop_1. The login POST puts it in its query string.
    http.solve("_adf.ctrl-state_1",
               "_adf\\.ctrl-state=(.+?)[\"&']",
               "", 
               true,
               HTTPService.Source.Html, 
               1,
               HTTPService.EncodeOptions.None);

    // XPath reads the value attribute of the input named progressPercentage::_afrProcessState. The
    // login POST embeds it in its single name=value string parameter for that field.
    http.solveXPath("web.input.progressPercentageafrProce",
                    ".//INPUT[@name='progressPercentage::_afrProcessState']/@value",
                    "RUNNING", 
                    0,
                    HTTPService.EncodeOptions.None);

    // Hidden t_farm value, sent back in the login POST's t_farm field.
    http.solveXPath("web.input.tfarm",
                    ".//INPUT[@name='t_farm']/@value",
                    "Farm_oim_domain", 
                    0,
                    HTTPService.EncodeOptions.None);

    // svgVersion input value, sent back unchanged in the login POST.
    http.solveXPath("web.input.svgVersion",
                    ".//INPUT[@name='svgVersion']/@value",
                    "NO_SVG", 
                    0,
                    HTTPService.EncodeOptions.None);

    // Name of the form this page renders. The login POST returns it as
    // org.apache.myfaces.trinidad.faces.FORM, with loginForm as the fallback.
    http.solveXPath("web.input.orgapachemyfacestrinidadfa",
                    ".//INPUT[@name='org.apache.myfaces.trinidad.faces.FORM']/@value",
                    "loginForm", 
                    0,
                    HTTPService.EncodeOptions.None);

    // Loads the push iframe document from the captured path. Nothing is captured from this
    // response or from the six image GETs after it, so they may be moved without affecting any
    // variable.
    http.get(287,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.framesrc.afrPushIframe,/em/afr/blank.html}}",
             null, 
             null, 
             true, 
             "UTF8",
             "ASCII");

    // First of six dialog skin images (header left, middle, right, then footer left, middle,
    // right) fetched back to back. The same six are fetched again in steps 2, 3 and 4.
    http.get(291,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-header-left.png",
             null, 
             null, 
             true, 
             "UTF8",
             "GB18030");

    http.get(295,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-header-middle.png",
             null, 
             null, 
             true, 
             "UTF8",
             "GB18030");

    http.get(299,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-header-right.png",
             null, 
             null, 
             true, 
             "UTF8",
             "GB18030");

    http.get(303,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-footer-left.png",
             null, 
             null, 
             true, 
             "UTF8",
             "GB18030");

    http.get(307,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-footer-middle.png",
             null, 
             null, 
             true, 
             "UTF8",
             "GB18030");

    http.get(311,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-footer-right.png",
             null, 
             null, 
             true, 
             "UTF8",
             "GB18030");

    // Posts the credentials. The query string carries the captured _adf.ctrl-state and fixed
    // target, type and ipMsgID values. The body carries the captured form fields, plus the
    // username and password from the databank record, each falling back to the text after its
    // comma. It also carries the event named emasLogin6 with an XML payload whose type is action.
    // The DELTAS field decodes to {progressPercentage={visible=true}}. The adf-rich-message and
    // form-urlencoded Content-Type headers are set for this request.
    http.post(523,
              "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/faces/targetauth/emasLogin",
              http.querystring(
                                                  http.param("_adf.ctrl-state","{{_adf.ctrl-state_1,xeiqnf2k6_4}}"), 
                                                  http.param("target","Farm_oim_domain"), 
                                                  http.param("type","oracle_ias_farm"), 
                                                  http.param("ipMsgID","2afd055c")
                                                ), 
              http.postdata(
                                               http.param("progressPercentage::_afrProcessState={{web.input.progressPercentageafrProce,RUNNING}}"),
                                               http.param("asInstance",""),                                               
                                               http.param("t_farm","{{web.input.tfarm,Farm_oim_domain}}"), 
                                               http.param("t_username","{{db.AtsCredentials.username,faadmin}}"), 
                                               http.param("t_password","{{db.AtsCredentials.password,PASSWORD_PLACEHOLDER}}"),
                                               http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631"),
                                               http.param("svgVersion","{{web.input.svgVersion,NO_SVG}}"),
                                               http.param("browserTimezoneOffset","0"),
                                               http.param("flashDetect","true"),
                                               http.param("org.apache.myfaces.trinidad.faces.FORM","{{web.input.orgapachemyfacestrinidadfa,loginForm}}"),
                                               http.param("javax.faces.ViewState", "{{javax.faces.ViewState1,!-19qdd29gsw}}"), 
                                               http.param("oracle.adf.view.rich.DELTAS","#{progressPercentage=#{visible=true#}#}"),
                                               http.param("event", "emasLogin6"),
                                               http.param("event.emasLogin6","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"type\"><s>action</s></k></m>" )
                                              ),                                                
              http.headers(
                                             http.header("adf-rich-message", "true", Header.HeaderAction.Modify), 
                                             http.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8", Header.HeaderAction.Modify)
                                           ),                               
              true, 
              null,
              "UTF8");
    
    // _afrLoop_3 comes from the login POST response, using index 0. Its first use is step 2's
    // adaPreferences URL. No polling request in between solves that name, so the value survives
    // until then.
    http.solve("_afrLoop_3",
               "_afrLoop=(\\d#{10,#})",
               "", 
               true,
               HTTPService.Source.Html, 
               0,
               HTTPService.EncodeOptions.None);
    
    // First of fifty-one identical GETs to LoginStatusServlet, the last of which sits directly
    // above the mutualAccessKey capture. Each sends the same loginReqTime4emas value that the
    // login POST submitted, and none of their responses is captured except the last. Removing
    // polls changes the timing and the number of requests, not any variable.
    http.get(315,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    // Repeat poll with the same query value. These calls pass null where the page GETs pass UTF8,
    // and ASCII as the final argument.
    http.get(319,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(323,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(327,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(331,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(335,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(339,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(343,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(347,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(351,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(355,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(359,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(363,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(367,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(371,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(375,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(379,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(383,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(387,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(391,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(395,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(399,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(403,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(407,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(411,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    // Polls continue unchanged. Across the series only the leading integer argument differs,
    // increasing by four per call.
    http.get(415,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(419,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(423,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(427,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(431,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(435,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(439,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(443,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(447,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(451,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(455,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(459,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(463,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(467,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(471,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(475,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(479,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(483,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(487,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(491,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(495,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(499,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(503,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(507,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
    
    http.get(511,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(                                                
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");
                
    // Final poll. The capture below parses this response, so the element /root/mutualAccessKey
    // must be present in it. Moving or deleting this call changes which response that capture
    // reads.
    http.get(515,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(                                                 
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631")
                                               ), 
             null, 
             true,
             null, 
             "ASCII");

    // XPath /root/mutualAccessKey[1]/text()[1] takes the text of the first mutualAccessKey element
    // directly under the XML root of the last poll's response. It stores that text as
    // xml.mutualAccessKey_50. The same long string reappears as the placeholder fallback in the
    // next request.
    http.solveXPath("xml.mutualAccessKey_50",
                    "/root/mutualAccessKey[1]/text()[1]",
                    "mac_1334189255631_-4969378402838085704_-353727479254283278", 
                    0,
                    HTTPService.EncodeOptions.None);
    
    // Closing status call. It sends the same loginReqTime4emas plus loginDone4emas set to the key
    // just captured, so it depends on the poll directly above having returned that key.
    http.get(519,
             "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/LoginStatusServlet",
             http.querystring(
                                                 http.param("loginReqTime4emas","rlt_1334189227296_0.8414653180286631"),
                                                 http.param("loginDone4emas","{{xml.mutualAccessKey_50,mac_1334189255631_-4969378402838085704_-353727479254283278}}") 
                                               ), 
             null, 
             true,
             null, 
             "ASCII");    
    // Ends step 1. The requests that follow belong to step 2.
    endStep();

    
    // Step 2 groups the adaPreferences page, its resources and the POST that submits that page's
    // form.
    beginStep("[2] Accessibility Preference",0);    
        // GET adaPreferences with _afrLoop_3 from the login POST; if that capture found nothing,
        // the fallback digits are sent. The response feeds the three captures that follow.
        http.get(527,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/faces/targetauth/adaPreferences",
                 http.querystring(
                                                     http.param("target","Farm_oim_domain"),
                                                     http.param("type","oracle_ias_farm"),
                                                     http.param("_afrLoop","{{_afrLoop_3,384925305678679}}")
                                                   ), 
                 null, 
                 true, 
                 "UTF8",
                 "UTF8");

        // View state of this page, kept under the new name javax.faces.ViewState1_1 so that step
        // 1's javax.faces.ViewState1 is left as it was. Same pattern and index 0 as before.
        http.solve("javax.faces.ViewState1_1",
                   "<input type=\"hidden\" name=\"javax\\.faces\\.ViewState\" value=\"(.+?)\"",
                   "", 
                   true,
                   HTTPService.Source.Html, 
                   0,
                   HTTPService.EncodeOptions.None);

        // _adf.ctrl-state_3 uses the same pattern and index 1 as _adf.ctrl-state_1, read from this
        // page's response. This step's POST puts it in its query string.
        http.solve("_adf.ctrl-state_3",
                   "_adf\\.ctrl-state=(.+?)[\"&']",
                   "", 
                   true,
                   HTTPService.Source.Html, 
                   1,
                   HTTPService.EncodeOptions.None);

        // Form name of this page, with adaPreferencesf1 as the fallback. It differs from step 1's
        // loginForm, so each POST must send the name captured from its own page.
        http.solveXPath("web.input.orgapachemyfacestrinidadfa_1",
                        ".//INPUT[@name='org.apache.myfaces.trinidad.faces.FORM']/@value",
                        "adaPreferencesf1", 
                        0,
                        HTTPService.EncodeOptions.None);

        // Reuses web.framesrc.afrPushIframe from step 1. This page has no iframe capture of its
        // own, so the path is whatever the login page gave or the /em/afr/blank.html fallback.
        http.get(531,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.framesrc.afrPushIframe,/em/afr/blank.html}}",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "ASCII");

        // The same six dialog images as in step 1, again with nothing captured.
        http.get(535,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-header-left.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(539,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-header-middle.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(543,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-header-right.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(547,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-footer-left.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(551,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-footer-middle.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(555,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/images/emskin/dialog-footer-right.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        // Submits the preference form. The body holds the field adaPreferencessbc2=t, this page's
        // captured form name and view state, and an action event named adaPreferencescb1. The
        // query string uses _adf.ctrl-state_3 and a fixed ipMsgID. Its response is the source of
        // _afrLoop_5, so that capture must follow directly.
        http.post(559,
                  "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/faces/targetauth/adaPreferences",
                  http.querystring(                
                                                      http.param("_adf.ctrl-state","{{_adf.ctrl-state_3,sgrwwvg6k_9}}"),                
                                                      http.param("target","Farm_oim_domain"),                
                                                      http.param("type","oracle_ias_farm"),                
                                                      http.param("ipMsgID","dd21e390")
                                                    ),                
                  http.postdata(                
                                                   http.param("adaPreferencessbc2","t"),                
                                                   http.param("org.apache.myfaces.trinidad.faces.FORM","{{web.input.orgapachemyfacestrinidadfa_1,adaPreferencesf1}}"),                
                                                   http.param("javax.faces.ViewState","{{javax.faces.ViewState1_1,!-fgzwm1p78}}"),                
                                                   http.param("event","adaPreferencescb1"),                
                                                   http.param("event.adaPreferencescb1","<m xmlns=\"http://oracle.com/richClient/comm\"><k v=\"type\"><s>action</s></k></m>")
                                                 ),                                                                               
                  http.headers(                
                                                 http.header("adf-rich-message", "true", Header.HeaderAction.Modify),               
                                                 http.header("Content-Type"    , "application/x-www-form-urlencoded; charset=UTF-8", Header.HeaderAction.Modify)                                                 
                                               ),                                                                                   
                  true,                                       
                  null,                                       
                  "UTF8");                   
        
        // _afrLoop_5, index 0, is taken from the preference POST response and is sent by the farm
        // home GET that opens step 3.
        http.solve("_afrLoop_5",
                    "_afrLoop=(\\d#{10,#})",
                    "", 
                    true,
                    HTTPService.Source.Html, 
                    0,
                    HTTPService.EncodeOptions.None);
    // Ends step 2.
    endStep();
                
    // Step 3 groups the farm home page, its images and Flash file, a logout event posted from that
    // page, and the logout page.
    beginStep("[3] Farm_oim_domain - Oracle Enterprise Manager (faadmin)",0);        
        // GET the farm home page with _afrLoop_5. Its response supplies the link prefix, view
        // state, control state and form name captured next.
        http.get(563,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001/em/faces/as/as/wlFarmHome",
                 http.querystring(
                                                     http.param("target","Farm_oim_domain"),
                                                     http.param("type","oracle_ias_farm"),
                                                     http.param("_afrLoop","{{_afrLoop_5,384937176698679}}")
                                                   ), 
                 null, 
                 true, 
                 "UTF8",
                 "UTF8");

        // Reads the href of the anchor with id emTemplate:topsubview:eqegl1. Every later URL in
        // the pass inserts this value right after :17001 and then appends a relative path, so it
        // has to end in a slash. With the /em/ fallback, {{...}}afr/blank.html becomes
        // /em/afr/blank.html.
        http.solveXPath("web.link.emTemplatetopsubvieweqegl1",
                        ".//A[@id='emTemplate:topsubview:eqegl1']/@href",
                        "/em/", 
                        0,
                        HTTPService.EncodeOptions.None);

        // View state of the farm home page, stored as javax.faces.ViewState1_2 for the logout
        // POST.
        http.solve("javax.faces.ViewState1_2",
                   "<input type=\"hidden\" name=\"javax\\.faces\\.ViewState\" value=\"(.+?)\"",
                   "", 
                   true,
                   HTTPService.Source.Html, 
                   0,
                   HTTPService.EncodeOptions.None);

        // _adf.ctrl-state_5, same pattern and index 1, used in the logout POST's query string.
        http.solve("_adf.ctrl-state_5",
                   "_adf\\.ctrl-state=(.+?)[\"&']",
                   "", 
                   true,
                   HTTPService.Source.Html, 
                   1,
                   HTTPService.EncodeOptions.None);

        // Form name of the farm home page, with f1 as the fallback, sent back as the FORM field of
        // the logout POST.
        http.solveXPath("web.input.orgapachemyfacestrinidadfa_2",
                        ".//INPUT[@name='org.apache.myfaces.trinidad.faces.FORM']/@value",
                        "f1", 
                        0,
                        HTTPService.EncodeOptions.None);                                        

        // Blank push page, now reached through the captured link prefix rather than through
        // web.framesrc.afrPushIframe.
        http.get(567,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}afr/blank.html",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "ASCII");

        // Background image, then the six dialog images; nothing is parsed from any of these
        // responses.
        http.get(571,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/r_bg_global.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(575,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-header-left.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(579,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-header-middle.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(583,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-header-right.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(587,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-footer-left.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(591,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-footer-middle.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(595,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-footer-right.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        // Two more skin images follow the dialog set; their order has no effect on any variable.
        http.get(599,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/EM_Loginarea_Background.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(603,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/subheader_bg.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        // Fetches the Flash engine file with an x-flash-version header supplied only through this
        // call's header argument. The request encoding is null and windows-1252 is named last.
        http.get(607,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}bi/jsLibs/engine_20110409.swf",
                 null, 
                 http.headers(http.header("x-flash-version", "10,3,181,26", Header.HeaderAction.Modify)), 
                 true,
                 null, 
                 "windows-1252");

        // Fetches the same URL with the same header a second time, as a separate request.
        http.get(611,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}bi/jsLibs/engine_20110409.swf",
                 null, 
                 http.headers(http.header("x-flash-version", "10,3,181,26", Header.HeaderAction.Modify)), 
                 true,
                 null,
                 "windows-1252");

        // Last static resource of the page; the logout POST right after it does not depend on this
        // response.
        http.get(615,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/emptyimage.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        // Logout. Posts an action event named emTemplate:topsubview:file_log_out with the farm
        // home page's form name and view state, and with _adf.ctrl-state_5 in the query. DELTAS
        // decodes to {emTemplate:cpTree={_afrFstVbl=0,_afrVblRws=7},...}. The event payload is
        // passed as one name=value string whose value is already URL-encoded, unlike the
        // two-argument form of the earlier POSTs. Its response provides _afrLoop_7.
        http.post(619,
                  "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}faces/as/as/wlFarmHome",
                  http.querystring(                
                                                      http.param("_adf.ctrl-state","{{_adf.ctrl-state_5,sgrwwvg6k_14}}"),                
                                                      http.param("target","Farm_oim_domain"),                
                                                      http.param("type","oracle_ias_farm"),                
                                                      http.param("ipMsgID","dd21e392")
                                                    ),                                                  
                  http.postdata(                
                                     http.param("org.apache.myfaces.trinidad.faces.FORM","{{web.input.orgapachemyfacestrinidadfa_2,f1}}"),
                                     http.param("javax.faces.ViewState","{{javax.faces.ViewState1_2,!-fgzwm1p77}}"),
                                     http.param("oracle.adf.view.rich.DELTAS","#{emTemplate:cpTree=#{_afrFstVbl=0,_afrVblRws=7#},emTemplate:deploymentsTree=#{_afrVblRws=36#},emTemplate:fmwRegion:0:middlewareTree=#{_afrVblRws=20#}#}"),
                                     http.param("event","emTemplate:topsubview:file_log_out"),
                                     http.param("event.emTemplate:topsubview:file_log_out=%3Cm+xmlns%3D%22http%3A%2F%2Foracle.com%2FrichClient%2Fcomm%22%3E%3Ck+v%3D%22type%22%3E%3Cs%3Eaction%3C%2Fs%3E%3C%2Fk%3E%3C%2Fm%3E")
                                    ),                                    
                                     
                  http.headers(                
                                                 http.header("adf-rich-message", "true", Header.HeaderAction.Modify),                
                                                 http.header("Content-Type"    , "application/x-www-form-urlencoded; charset=UTF-8", Header.HeaderAction.Modify)                
                                               ),                                                
                  true,
                  null, 
                  "UTF8");

        // _afrLoop_7, index 0, is read from the logout POST response and sent by the logout page
        // GET.
        http.solve("_afrLoop_7",
                   "_afrLoop=(\\d#{10,#})",
                   "", 
                   true,
                   HTTPService.Source.Html, 
                   0,
                   HTTPService.EncodeOptions.None);

        // Loads targetauth/emaslogout.jsp under the captured prefix with _afrLoop_7. Its response
        // yields _afrLoop_9.
        http.get(623,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}targetauth/emaslogout.jsp",
                 http.querystring(
                                                     http.param("_afrLoop","{{_afrLoop_7,384979663976221}}")
                                                   ), 
                 null, 
                 true, 
                 "UTF8",
                 "UTF8");

        // _afrLoop_9 uses index 1, as _afrLoop_1 did on the first page. Step 4 sends it back to
        // the login page.
        http.solve("_afrLoop_9",
                   "_afrLoop=(\\d#{10,#})",
                   "", 
                   true,
                   HTTPService.Source.Html, 
                   1,
                   HTTPService.EncodeOptions.None);
    // Ends step 3.
    endStep();
        
    // Step 4 returns to the login page after logout and loads its resources. It posts no
    // credentials, so the pass ends on the login form.
    beginStep("[4] Oracle Enterprise Manager",0);        
        // Same login path as step 1, but through the captured prefix. It sends _afrLoop_9 and a
        // fixed _afrWindowId value instead of the text null. Nothing is captured from this
        // response.
        http.get(635,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}faces/targetauth/emasLogin",
                 http.querystring(                                                  
                                                     http.param("target","Farm_oim_domain"),
                                                     http.param("type","oracle_ias_farm"),
                                                     http.param("FromContextInitFilter","true"),
                                                     http.param("_afrLoop","{{_afrLoop_9,384980801695221}}"),
                                                     http.param("_afrWindowMode","0"),                         
                                                     http.param("_afrWindowId","sgrwwvg6k_11")
                                                   ), 
                 null, 
                 true, 
                 "UTF8",
                 "UTF8");

        // Blank push page under the captured prefix, followed by the six dialog images.
        http.get(639,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}afr/blank.html",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "ASCII");

        // The dialog images use the captured prefix here too, so a wrong prefix affects every
        // request in this step.
        http.get(643,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-header-left.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(647,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-header-middle.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(651,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-header-right.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(655,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-footer-left.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(659,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-footer-middle.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");

        http.get(663,
                 "http://{{db.AtsCredentials.login-host,emhost.example}}:17001{{web.link.emTemplatetopsubvieweqegl1,/em/}}images/emskin/dialog-footer-right.png",
                 null, 
                 null, 
                 true, 
                 "UTF8",
                 "GB18030");
    // Ends step 4. When run returns, the next iteration starts again by moving to the next
    // databank record.
    endStep();
  }

  /**
   * Runs once after this user's last iteration; no cleanup is done here.
   */
  public void finish() throws Exception 
  {
  }
}
