package com.cydetia.http.adapter;

import com.cydetia.common.ILogger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * HTTP server instance.
 */
public class Server {

  public static final String HTTP_VERSION = "HTTP/1.0";
  public static final String HTTP_CHARSET = "8859_1";
  public static final String SERVER_NAME = "Sample HTTP Adapter listener";
  public static final String SERVER_VERSION = "1.0";
  public static final String SERVER_URL = "http://www.adapters.example";
  public static final String SERVER_ADDRESS = "<ADDRESS><A HREF=\"" + SERVER_URL + "\">" + SERVER_NAME + "</A></ADDRESS>";
  public static final String SERVER_ERROR1 = "<HTML><BODY><CENTER><font size=+4>";
  public static final String SERVER_ERROR2 = "</font></CENTER></BODY></HTML>";
  public static final String DEFAULT_PAGE = "index.html";

  private MimeTypes mime;
  private ILogger logger;
  private File wwwRoot;
  

  /**
   * Returns default container logger.
   * 
   * @return IWay container logger
   */
  public ILogger getLogger() {
    return logger;
  }

  /**
   * Returns MIME Type for passed URI extension.
   * 
   * @param ext URI extension
   * 
   * @return MIME type
   */
  public String getMIMEType(String ext) {
    return mime.getType(ext);
  }

  /**
   * Returns provided HTTP/Version string.
   * 
   * @return HTTP/Version string
   */
  public String getVersion() {
    return Server.HTTP_VERSION;
  }

  /**
   * Performs URI resolution. Provided URI is resolved against the document root
   * and default page added when URI resolves to directory.
   * 
   * @param URI URI to resolve
   * 
   * @return resolved URI
   */
  public File resolveURI(String URI) {
    // The URI is taken relative to the document root and checked against the root before the
    // default page is added.
    File fileURI = new File(wwwRoot, URI);
    if (!isUnderRoot(fileURI)) {
      throw new SecurityException("URI resolves outside of the document root: " + URI);
    }
    if (fileURI.isDirectory()) {
      logger.info("Adding default page to directory URI");
      fileURI = new File(fileURI, DEFAULT_PAGE);
    }
    return fileURI;
  }

  private boolean isUnderRoot(File file) {
    try {
      // Without a root, the check uses the canonical path of the current working directory.
      String root = (wwwRoot == null ? new File("") : wwwRoot).getCanonicalPath();
      String path = file.getCanonicalPath();
      // The trailing separator stops a sibling such as "/srv/www2" from matching the root
      // "/srv/www". The root itself is matched by the equals test.
      String prefix = root.endsWith(File.separator) ? root : root + File.separator;
      return path.equals(root) || path.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Constructs problem page using passed status code.
   * 
   * @param statusCode HTTP status code
   * 
   * @return problem entity
   */
  public byte[] getProblemEntity(int statusCode) {
    StatusCode.getReasonPhrase(statusCode);
    StringBuffer sb = new StringBuffer();
    sb.append(Server.SERVER_ERROR1);
    // The body reads, for example, "404 - " followed by the reason phrase, inside the fixed HTML
    // wrapper.
    sb.append(statusCode).append(" - ").append(StatusCode.getReasonPhrase(statusCode));
    sb.append(Server.SERVER_ERROR2);
    byte[] data = null;
    try {
      // "8859_1" is Java's alias for ISO-8859-1. If the encoding is missing, the method returns
      // null.
      data = sb.toString().getBytes(Server.HTTP_CHARSET);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Server constructor.
   * 
   * @param logger container logger
   * @param wwwRoot document root directory
   */
  public Server(ILogger logger, File wwwRoot) {
    this.logger = logger;
    this.wwwRoot = wwwRoot;
    mime = new MimeTypes();
  }
}
