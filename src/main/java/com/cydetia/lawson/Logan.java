/*
 * Talks to a remote server over HTTP through CGI programs: it lists products, systems and tokens,
 * fetches screen-form definitions and posts field updates. The constructor builds each endpoint
 * URL and one authentication cookie from the context and keeps a single HTTP client, which every
 * call on the instance shares. Each request connects that client, sets the cookie, writes a GET or
 * a POST, reads the reply and closes the client in a finally block. The list calls pass reply
 * lines through a LineProcessor that rewrites or drops each line. callAGS hands its reply to
 * AGSResponse, and getScreenForm hands its lines to ScreenForm.
 */
package com.cydetia.lawson;

import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.LawsonContext;
import com.cydetia.lawson.http.HTTPServices;
import com.cydetia.lawson.http.IHTTPClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

public class Logan implements ILogan {
private ILogger logger;
private LawsonContext context;
private IHTTPClient httpClient;
private String dmeUrlStr;
private String getTokensUrlStr;
private String formdefUrlStr;
private String agsUrlStr;
private String authCookie;
private String httpBase;
/**
 * Sends an empty GET to the server root without the CGI path; an IOException propagates, so true
 * is the only value returned.
 */
public boolean checkConnection() throws IOException {
  try {
    httpClient.connect(httpBase);
    httpClient.setAuthCookie(authCookie);
    httpClient.writeGET("");
    httpClient.readLines();
  } finally {
    httpClient.close();
  }
  logger.info("connection checked successfully");
  return true;
}
/**
 * Builds the form body from fixed options, the product line, the token, an event type and each
 * non-empty field, URL-encoded as &name=value. With fields FC=A and X=1 the event is ADD and both
 * pairs are appended; any other FC value, or no FC at all, gives CHG.
 */
public String callAGS(String productLine, String token, Map fields) throws Exception {
  StringBuffer parms = new StringBuffer(1024);
  Iterator i = fields.entrySet().iterator();
  while (i.hasNext()) {
    Map.Entry me = (Map.Entry) i.next();
    String name = (String) me.getKey();
    String value = (String) me.getValue();
    if (value != null && value.length() > 0) {
      parms.append(new StringBuffer("&").append(name).append('=')
          .append(HTTPServices.urlEncode(value)).toString());
    }
  }
  StringBuffer encodedString = new StringBuffer();
  encodedString.append("_OUT=TEXT&_LFN=TRUE&_TDS=IGNORE&_DTLSEP=:");
  encodedString.append("&_PDL=");
  encodedString.append(productLine);
  encodedString.append("&_TKN=");
  encodedString.append(token);
  encodedString.append("&_LONG=FALSE");
  encodedString.append("&_RTN=DATA");
  encodedString.append("&_EVT=");
  String s = (String) fields.get("FC");
  if (s != null) {
    if (s.equals("A")) {
      encodedString.append("ADD");
      logger.info("AGS call using _EVT=ADD.");
    } else {
      encodedString.append("CHG");
      logger.info("AGS call using _EVT=CHG.");
    }
  } else {
    encodedString.append("CHG");
    logger.warn("No FC field in the request. Using _EVT=CHG");
  }
  encodedString.append(parms.toString());
  encodedString.append("&_IGNREQD=1");
  encodedString.append("&_EOT=true");
  logger.debug(new StringBuffer("callAGS: ").append(encodedString).toString());
  try {
    httpClient.connect(agsUrlStr);
    httpClient.setAuthCookie(authCookie);
    httpClient.writePOST(encodedString.toString());
    if (logger.isInfoEnabled()) {
      logger.info(new StringBuffer("callAGS: executed for ").append(productLine).append(" and ").append(token)
          .append(" with ").append(fields.size()).append(" fields.").toString());
    }
    // The reply is parsed against the same map, so values returned for its keys replace the
    // request values, and the XML reflects them.
    AGSResponse agsResp = new AGSResponse(logger, httpClient.read().toString(), fields);
    return agsResp.toXML();
  } catch (IOException e) {
    throw new Exception(new StringBuffer("AGS call failed: ").append(e.getMessage()).toString());
  } finally {
    httpClient.close();    
  }
}
/**
 * Posts a fixed query and keeps only the values that PRODUCTS picks out of the reply lines.
 */
public String[] getProducts() {
  String urlString = dmeUrlStr;
  String cgiString = "prod=gen&file=prodline&field=productline&out=text&max=600";
  logger.info("getProducts: executing...");
  return callDME(urlString, cgiString, LineProcessor.PRODUCTS);
}
public String[] getSystems(String productLine) {
  // A product line with text after its first space is cut to the first word; a leading space at
  // index 0 is not cut here but removed by trim below.
  int idx = productLine.indexOf(' ');
  if (idx > 0) {
    productLine = productLine.substring(0, idx);
  }
  String urlString = dmeUrlStr;
  String cgiString = new StringBuffer("OUT=csv&prod=gen&file=system&field=systemcode;sysname&key=")
      .append(productLine.trim())
      .append("&noheader").toString();
  if (logger.isInfoEnabled()) {
    logger.info(new StringBuffer("getSystems: executing for product '").append(productLine).append("'...").toString());
  }
  return callDME(urlString, cgiString, LineProcessor.SYSTEMS);
}
public String[] getTokens(String productLine, String systemCode) {
  int idx = productLine.indexOf(' ');
  if (idx > 0) {
    productLine = productLine.substring(0, idx);
  }
  // systemCode may be a SYSTEMS entry made of the code, two spaces and the name; cutting at the
  // first space gives back the code, so "GL  General" becomes "GL".
  idx = systemCode.indexOf(' ');
  if (idx > 0) {
    systemCode = systemCode.substring(0, idx);
  }
  // The parameters travel in the query string, and passing a null body to callDME makes it send a
  // GET.
  String urlString = new StringBuffer().append(getTokensUrlStr)
    .append('?').append(productLine.trim())
    .append('&').append(systemCode.trim())
    .append("&out=text&all").toString();
  
  if (logger.isInfoEnabled()) {
    logger.info(new StringBuffer("getTokens: executing for product '").append(productLine)
        .append("' and system '").append(systemCode).append("'...").toString());
  }
  return callDME(urlString, null, LineProcessor.TOKENS);
}
/**
 * A null cgiString sends a GET; otherwise cgiString is POSTed as the body. On an IOException the
 * method returns an empty array, and the finally block still closes the client.
 */
private final String[] callDME(String baseUrl, String cgiString, LineProcessor lp) {
  if (logger.isDebugEnabled()) {
    logger.debug(new StringBuffer("callDME: baseURL is '").append(baseUrl).append("'.").toString());
    if (cgiString != null) {
      logger.debug(new StringBuffer("callDME: cgiString is '").append(cgiString).append("'.").toString());
    }
    logger.debug(new StringBuffer("callDME lineProcessor is '").append(lp.toString()).append("'.").toString());
  }
  List list = null;
  try {
    httpClient.connect(baseUrl);
    httpClient.setAuthCookie(authCookie);
    if (cgiString == null) {
      logger.debug(new StringBuffer("GET ").append(baseUrl).toString());
      httpClient.writeGET("");
    } else {
      httpClient.writePOST(cgiString);
    }
    list = httpClient.readLines();
  } catch (IOException e) {
    logger.error(new StringBuffer("callDME: ").append(e.getMessage()).toString());
    return new String[0];
  } finally {
    httpClient.close();    
  }
  // Lines are rewritten in place: a null result removes the line and any other result replaces it,
  // so the array keeps the reply's order minus the dropped lines.
  ListIterator i = list.listIterator();
  while (i.hasNext()) {
    String data = lp.processLine((String) i.next());
    if (data == null) {
      i.remove();
    } else {
      i.set(data);
    }
  }
  String[] result = new String[list.size()];
  result = (String[]) list.toArray(result);
  logger.info("callDME: executed.");
  return result;
}
/**
 * Returns null when the reply is a single line, which is treated as an error, or when the request
 * fails; otherwise every line goes to ScreenForm together with the shortened product line and
 * token.
 */
public IScreenForm getScreenForm(String productLine, String token) {
  int idx = productLine.indexOf(' ');
  if (idx > 0) {
    productLine = productLine.substring(0, idx);
  }
  idx = token.indexOf(' ');
  if (idx > 0) {
    token = token.substring(0, idx);
  }
  String urlString = formdefUrlStr;
  String cgiString = new StringBuffer("_LONG=FALSE&_OUT=TEXT&_UFD=TRUE&_FLB=TRUE&_PDL=")
      .append(productLine.trim())
      .append("&_TKN=")
      .append(token.trim()).toString();
  List list = null;
  try {
    httpClient.connect(urlString);
    httpClient.setAuthCookie(authCookie);
    httpClient.writePOST(cgiString);
    list = httpClient.readLines();
    logger.debug(new StringBuffer("Number of HTTP lines received: ").append(list.size()).toString());
    // A one-line reply is read as an error; returning here still runs the finally block that
    // closes the client.
    if (list.size() == 1) { // error returned
      String data = LineProcessor.ERROR.processLine((String) list.get(0));
      logger.warn(new StringBuffer("Received error: ").append(data).toString());
      return null;
    }
  } catch (IOException e) {
    logger.fatal(new StringBuffer("getScreenForm: ").append(e.getMessage()).toString());
    return null;
  } finally {
    httpClient.close();    
  }
  if (logger.isInfoEnabled()) {
    logger.info(new StringBuffer("getScreenForm: executed for product '").append(productLine)
        .append("' and token '").append(token).append("'.").toString());
    logger.info(new StringBuffer("getScreenForm: received ").append(list.size()).append(" lines.").toString());
  }
  return new ScreenForm(logger, productLine, token, list);
}
/**
 * A fixed set of named line transformers: each returns the cleaned text to keep, or null to drop
 * the line, and its name serves only as the toString value used in logging.
 */
private static abstract class LineProcessor {
  public static final LineProcessor PRODUCTS = new LineProcessor("PRODUCTS") {
    final String processLine(String line) {
      // Keeps lines starting with C and returns what follows the first "="; for "Cx=ABC" that is
      // "ABC", and with no "=" the index -1 makes it return the whole line.
      if (line.startsWith("C")) {
        int ind = line.indexOf("=");
        return line.substring(ind + 1);
      }
      return null;
    }
  };
  public static final LineProcessor SYSTEMS = new LineProcessor("SYSTEMS") {
    final String processLine(String line) {
      StringTokenizer parse = new StringTokenizer(line, ",");
      // Keeps only lines that open with a quote. The first two comma-separated tokens lose their
      // surrounding quotes, and a token of two characters or fewer becomes empty. The two are
      // joined by two spaces, so "GL","General" becomes GL  General.
      if (line.startsWith("\"")) {
        String code = parse.nextToken();
        int len;
        if ((len = code.length()) > 2) {
          code = code.substring(1, len - 1);
        } else {
          code = "";
        }
        String sys = parse.nextToken();
        if ((len = sys.length()) > 2) {
          sys = sys.substring(1, len - 1);
        } else {
          sys = "";
        }
        return new StringBuffer().append(code).append("  ").append(sys).toString();
      }
      return null;
    }
  };
  public static final LineProcessor TOKENS = new LineProcessor("TOKENS") {
    final String processLine(String line) {
      // Keeps lines starting with "O " and strips that two-character prefix.
      if (line.startsWith("O ")) {
        return line.substring(2);
      }
      return null;
    }
  };
  public static final LineProcessor ERROR = new LineProcessor("ERROR") {
    final String processLine(String line) {
      // Takes the text after the last comma, turns quotes into spaces and trims it, so x,"Bad
      // token" gives Bad token; a line with no comma is returned unchanged.
      int idxLastComma = line.lastIndexOf(',');
      if (idxLastComma != -1) {
        String msg = line.substring(idxLastComma + 1);
        msg = msg.replace('"', ' ');
        return msg.trim();
      }
      return line;
    }
  };
private final String name;
public String toString() {
  return name;
}
abstract String processLine(String line);
LineProcessor(String name) {
  this.name = name;
}
}
public ILogger getLogger() {
  return logger;
}
public Logan(LawsonContext context) {
  this.context = context;
  logger = context.getLogger();
  String host = context.getHost();
  String port = context.getPort();
  String cgiroot = context.getCgiroot();
  boolean https = context.isHTTPS();
  if (https) {
    httpBase = new StringBuffer("https://").append(host).append(':').append(port).toString();
    logger.info("Using HTTPS (default port is 443)");
  } else {
    httpBase = new StringBuffer("http://").append(host).append(':').append(port).toString();
  }
  String httpCGIBase = new StringBuffer().append(httpBase).append(cgiroot).append('/').toString();
  dmeUrlStr = new StringBuffer().append(httpCGIBase).append("dme.exe").toString();
  getTokensUrlStr = new StringBuffer().append(httpCGIBase).append("gettokens.exe").toString();
  formdefUrlStr = new StringBuffer().append(httpCGIBase).append("formdef.exe").toString();
  agsUrlStr = new StringBuffer().append(httpCGIBase).append("ags.exe").toString();
  String user = context.getUser();
  String pswd = context.getPassword();
  authCookie = HTTPServices.computeAuthCookie(logger, user, pswd);
  httpClient = HTTPServices.getHTTPClient(logger);
  if (logger.isInfoEnabled()) {
    logger.info(new StringBuffer("contructed with ").append(httpBase).append(" and (")
  	.append(user).append('/').append("****").append(").").toString());
  }
}
}
