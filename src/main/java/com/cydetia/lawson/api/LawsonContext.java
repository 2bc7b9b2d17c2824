/*
 * Holds the connection settings read from a Properties object and creates the ILogan backend for
 * them. The private constructor reads and checks the properties and normalises cgiroot. As its
 * last step it loads com.cydetia.lawson.Logan by reflection and passes the finished context to its
 * constructor. Callers use createContext and then reach the backend through getLogan. toXML builds
 * a request skeleton for a product line and token, and main walks the backend from products down
 * to one screen form.
 */
package com.cydetia.lawson.api;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.ILogger;

import java.lang.reflect.Constructor;
import java.util.Properties;

public class LawsonContext {
  
  private ILogger	logger;
  private boolean   debug;
  private boolean   https;
  private String    user;
  private String    password;
  private String    host;
  private String    port;
  /**
   * Always non-null and never ends in a slash; the default is "/cgi-lawson".
   */
  private String    cgiroot;
  /**
   * Non-null once construction succeeds, because a failed load throws instead.
   */
  private ILogan    logan;

	/**
	 * Throws IllegalArgumentException when user, password, host or port is missing, and
	 * IllegalStateException when the backend class cannot be loaded or built.
	 */
	public static LawsonContext createContext(ILogger logger, Properties info) {
		return new LawsonContext(logger,	info);
	}
  
  /**
   * @return Returns the debug.
   */
  public boolean	isDebug() {
    return debug;
  }
  /**
   * @param flag The debug to set.
   */
  public  void	setDebug(boolean flag) {
    debug = flag;
  }
  /**
   * @return Returns the user.
   */
  public String	getUser() {
    return user;
  }
  /**
   * @return Returns the password.
   */
  public  String	getPassword() {
    return password;
  }
  /**
   * @return Returns the host.
   */
  public  String	getHost() {
    return host;
  }
  /**
   * @return Returns the port.
   */
  public  String	getPort() {
    return port;
  }
  /**
   * @return Returns the cgiroot.
   */
  public  String	getCgiroot() {
    return cgiroot;
  }

	/**
	 * @return the logan
	 */
	public ILogan getLogan() {
		return logan;
	}	
	/** 
	 * Whether the base connection URL will be constructed as HTTPS.
	 */
	public  boolean	isHTTPS() {
		return https;
	}

	public ILogger	getLogger() {
		return logger;
	}

	/**
	 * Values are inserted as given. For example, toXML("PL","T1") gives
	 * <iwaylawson><productLine>PL</productLine><token name="T1"><event type="add"><field
	 * name="fieldname" id="fieldid"/></event></token></iwaylawson>.
	 */
	public String	toXML( String productLine, String token ) {
		StringBuffer sb	= new StringBuffer();
		sb.append(LawsonConstants.XML_ROOT_OPEN);
		sb.append(	new StringBuffer().append("<")
									  .append(LawsonConstants.NODE_PRODUCT)
									  .append(">").append(productLine).append("</")
									  .append(LawsonConstants.NODE_PRODUCT)
									  .append(">").toString());
		sb.append(	new StringBuffer().append("<")
										  .append(LawsonConstants.NODE_TOKEN)
										  .append(" name=\"").append(token).append("\">").toString());
		sb.append(""
				+ "<event type=\"add\">"
				+ "<field name=\"fieldname\" id=\"fieldid\"/>"
				+ "</event>");
		
		sb.append("</token>");
		sb.append("</iwaylawson>");
		
		return sb.toString();
	}
    
	/**
	 * Demo walk. Each later step runs only when the step before returned entries, and it always
	 * uses the first product and the first token.
	 */
	public static void main(String[] args) {
		
		Properties info	= new Properties();
	    info.put("user", "admin"); //Property-value pairs
	    info.put("password", "PASSWORD_PLACEHOLDER");
	    info.put("host", "lawson-host.example"); 
	    info.put("port", "8080"); 
	    info.put("cgiroot", "/ibilawson/cgi-lawson");
	    info.put("debug", "true");
	    info.put("jsp", "true");

	    
	    LawsonContext context	= new LawsonContext( new LoggerImpl(),	info);
	    ILogan logan	= context.getLogan();
	    
	    String products[]	= logan.getProducts();
	    
		for (int i = 0; i < products.length; i++) {
			System.out.println("idx: " + i + " - " + products[i]);
			
		}
	    
	    
	    
	    String systems[]	= new String[0];
	    
	    if (products.length > 0) {
			systems	= logan.getSystems(products[0]);
			for (int i = 0; i < systems.length; i++) {
				System.out.println("idx: " + i + " - " + systems[i]);
			}
	    }
	    
	    
	    String tokens[]	= new String[0];
	    
		if (systems.length > 0) {
			tokens	= logan.getTokens(products[0], systems[13]);
			for (int i = 0; i < tokens.length; i++) {
				System.out.println("idx: " + i + " - " + tokens[i]);
			}
	    }
	    
	    
	    if (tokens.length > 0) {
	    	IScreenForm screenForm	= 
	    		logan.getScreenForm(
	    				products[0], 
	    				tokens[0]);
			
	    	System.out.println(screenForm.toString());
	    	System.out.println(context.toXML(products[0].trim(), tokens[0].trim()));
		}
	
	}

	/**
	 * Gives both flags a value before the constructor overwrites them from the debug and https
	 * properties.
	 */
	private final void	initDefaults() {
	    debug			= false;
	    https			= false;
	}
    
	private LawsonContext(final ILogger logger, final Properties info) {
	  super();
	  initDefaults();
	  this.logger	= logger;
	  
	  this.user				= info.getProperty("user");
	  this.password			= info.getProperty("password");
	  this.host				= info.getProperty("host");
	  this.port				= info.getProperty("port");
	  // cgiroot falls back to "/cgi-lawson" and is trimmed, so the slash check below sees the real
	  // last character.
	  this.cgiroot			= info.getProperty("cgiroot", "/cgi-lawson").trim();
	  String token			= info.getProperty("debug", "false");
	  // new Boolean(String) is true only for "true" in any case, so a value such as "yes" or "1"
	  // leaves the flag false.
	  this.debug			= new Boolean(token).booleanValue();
	  token					= info.getProperty("https", "false");
	  this.https			= new Boolean(token).booleanValue();
	  
	  
		// Only these four are required. cgiroot cannot be null here because it has a default.
		if (user == null)
		  throw new IllegalArgumentException("Missing user property.");
		if (password == null)
		  throw new IllegalArgumentException("Missing password property.");
		if (host == null)
		  throw new IllegalArgumentException("Missing host property.");
		if (port == null)
		  throw new IllegalArgumentException("Missing port property.");
	    //Remove the last slash...
	    if (cgiroot.endsWith("/"))
	      cgiroot	= cgiroot.substring(0, cgiroot.length() - 1);
	    
		// This runs last so that the backend constructor, which receives this context, sees every
		// field already set.
		try {
			Class loganClass	= Class.forName("com.cydetia.lawson.Logan");
			// The backend class needs a public constructor that takes a LawsonContext. A missing
			// class or constructor, or an exception from it, is printed and turned into
			// IllegalStateException.
			Constructor loganConstructor	= loganClass.getConstructor(new Class[] { this.getClass() });
			logan   		= (ILogan)loganConstructor.newInstance(new Object[] { this });
			  
		} catch (Exception e) {
		  e.printStackTrace();
		  throw new IllegalStateException("Invalid iWayLawson Adapter. Check libraries.");
		}
	}

}
