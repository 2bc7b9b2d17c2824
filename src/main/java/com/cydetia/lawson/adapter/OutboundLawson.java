package com.cydetia.lawson.adapter;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.xa.XAResource;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.LawsonContext;
import com.cydetia.lawson.api.LawsonXMLParser;
import com.cydetia.lawson.api.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *
 * The class <code>OutboundLawson</code> is a Java component that
 * models the behavior of an ERP transaction's implementation.
 *
 *
 * @see com.cydetia.adapters.IAdapter
 *
 */
public class OutboundLawson implements IAdapter {

  public static final String  LOC_SEPARATOR = "/";
  public static final char    LOC_SEPARATOR_CHAR = '/';
  /**		
   * This is the entry point callback for the adapter's 
   * initialization.
   * 
   * @param config <code>IConfig</code> reference.
   * 
   * @throws <code>IllegalArgumentException</code> if there 
   *         is a problem setting the adapter.
   */
  public void init(IConfig config) 
  throws IllegalArgumentException { 
    this.logger = config.getContainerServices().getLogger();
  }

  /**		
   * This method is called during operational shutdown. 
   * The current implementation returns without any action.
   */
  public void destroy() {
  }

  /**		
   * This is the entry point callback for the adapter's resource 
   * activation.  If activation information is provided in any 
   * form, this would be the method to handle it.  
   * 
   * @param parameters <code>Map</code> containing name, value pairs
   *        derived from the configuration screen information.
   *        <p>
   *        Please note that the keys of this <code>Map</code> 
   *        are all of <code>java.lang.String</code> type.
   *        <p>
   *        Parameters passed via the configuration screen are 
   *        of the specific form: <i>host</i>, <i>port</i>, 
   *        <i>user</i>, <i>password</i>, <i>cgiroot</i>, and 
   *        <i>https</i>.
   * @throws IllegalStateException
   */
  public void activate(Map parameters) 
  throws IllegalStateException {
    Iterator i = parameters.entrySet().iterator();
    while(i.hasNext()) {
      Map.Entry entry = (Map.Entry) i.next();
      final String name  = (String) entry.getKey();
      final String value = (String) entry.getValue();
      // Only the six keys in DESCRIPTOR are copied into info; other keys are logged at debug level
      // and ignored.
      if (name.equals("host")     ||
          name.equals("port")     ||
          name.equals("user")     ||
          name.equals("password") ||
          name.equals("https")    ||
          name.equals("cgiroot")) { 
        // A null value leaves any earlier value for that key in info, because info lives across
        // activations.
        if (value != null) {
          info.put(name,value);
        }
        else {
          logger.info("Parameter '" + name + "' has null value.");
        }
      }
      else {
        logger.debug("Parameter '" + name + "' not recognized.");
      }
    }
    // The context is built from the collected info, and logan must be set before explore() runs.
    context = LawsonContext.createContext(logger,info);
    logan = context.getLogan();
    // active must be true before explore(), which throws otherwise; explore() here also fills
    // contents so lookup has a top level to search.
    active = true;
    explore();
  }

  /**		
   * This method is called after activation derived context 
   * has been used for the implementation of specific logic.
   * 
   */
  public void passivate() {
    // Clearing contents makes the next explore() fetch the product lines again.
    contents = null;
    deactivate();
  }

  /**
   * Provides information regarding the underlying resource
   * managed by the adapter.
   * <p>
   * A legacy underlying technology is likely to be of a
   * hierarchical nature (e.g. file separators, library
   * system, transaction names, etc.).
   * <p>
   * This method provides a manner for systems management
   * related applications to discover the operational
   * characteristics of the legacy system.
   * <p>
   * In the case of Lawson, we have the following hierarchy:
   * 
     Lawson
     |
      --> Product Line
              |
              --> System
                      |
                      --> Token
   * 
   * In <code>OutboundLawson's</code> case the entry point
   * into the hierarchy is the Product Line.
   * <p>
   * @return <code>IDesignNode</code> array that provides
   *         metadata of the adapter managed resource.
   * 
   * @throws IllegalStateException if the adapter resource 
   *         is not initialized properly through an 
   *         <code>activate()</code> call.
   */
  public IDesignNode[] explore() {
    if (!active) {
      throw new IllegalStateException(
        "Adapter must first be activated."
      );
    }
    // The product list is cached after the first call; only passivate() clears it.
    if (contents == null) {
      final String[] products = logan.getProducts();
      this.contents = new IDesignNode[products.length];
      for (int i=0; i<products.length; i++) {
        this.contents[i] = new ProductNode(products[i],this.logan);
      }
    }
    return this.contents;
  }

  /**
   * Returns the root location.
   * @return The root location ("/").
   */
  public String location(){
    return LOC_SEPARATOR;
  }  
  
  /**
   * Looks up metadata pertaining to a given location.
   * Location syntax for Lawson adapter locations are as follows:
   * <pre>
   * /&lt;Product Line&gt;                          Folder
   * /&lt;Product Line&gt;/&lt;System&gt;                 Service
   * /&lt;Product Line&gt;/&lt;System&gt;/&lt;Token&gt;        Message
   * </pre>
   * 
   * @param location Location string.
   * @return <code>IDesignNode</code> reference, or <code>null</code>
   *         if no node matches.
   * @throws IllegalStateException if the adapter is not activated
   * @throws IllegalArgumentException if the location string is null.
   */
  public IDesignNode lookup(String location) {
    // Parts are cumulative prefixes: "/PL/SY/TK" gives "/PL", "/PL/SY" and "/PL/SY/TK", one per
    // hierarchy level.
    List locationParts = new ArrayList(3);
    if (!active) {
      throw new IllegalStateException(
        "Adapter must first be activated."
      );
    }
    if (location == null) {
      throw new IllegalArgumentException(
        "Location cannot be null"
      );
    }
    // The search starts at index 1 so the leading '/' is not counted as a separator.
    final int idxLOC_SEPARATOR = location.indexOf(LOC_SEPARATOR,1);
    if (idxLOC_SEPARATOR != -1) {
      char c;
      for (int i=1; i < location.length(); i++) {
        if ((c=location.charAt(i)) == LOC_SEPARATOR_CHAR) {
          locationParts.add(location.substring(0,i));
        }
      }
      locationParts.add(location);
    }
    else {
      locationParts.add(location);
    }
    // This searches contents and needs explore() to have filled it; activate() does that.
    IDesignNode[] levelContents = this.contents;
    IDesignNode contained = null;
    int ii = 0;
    String locationPart = null;
    for (int i=0; i<locationParts.size(); i++) {
      locationPart = (String) locationParts.get(i);
      logger.debug("location part: '" + locationPart + "'.");
      // Only the first three parts have a case; a fourth part matches nothing and contained becomes
      // null.
      switch (i) {
        case 0:
          for (ii=0; ii<levelContents.length; ii++) {
						if (levelContents[ii].location().equals(locationPart)) {
              contained = levelContents[ii];
              break;
            }
          }
        break;
        // The previous level's children are searched, and contained stays null unless one matches.
        case 1:
          levelContents = contained.children();
          contained = null;
          for (ii=0; ii<levelContents.length; ii++) {
						if (levelContents[ii].location().equals(locationPart)) {
              contained = levelContents[ii];
              break;
            }
          }
        break;
        case 2:
          levelContents = contained.children();
          contained = null;
          for (ii=0; ii<levelContents.length; ii++) {
						if (levelContents[ii].location().equals(locationPart)) {
              contained = levelContents[ii];
              break;
            }
          }
        break;
        default:
          contained = null;
      }
      // contained is null when nothing matched at any level.
      if (contained == null) {
        break;
      } 
     }
    return contained;
  }
  

  /**		
   * To maintain consistency in configuring the adapter
   * through IWAF, the adapter developer must produce an XML 
   * document providing information on the adapter's 
   * configuration parameters.  That is the adapter will not
   * only collect its parameters but also provide a manner for
   * the configuration for gathering those required values.
   * 
   * @return <code>String</code> holding XML which described
   *         the Component's configuration parameters.
   * 
   * @see com.cydetia.adapters.IAdapter
   */
	public String parametersDescription() {
    return DESCRIPTOR;
  }	

  /**
   * This method is the heart of logic for an individual adapter
   * component.
   * <p>
   * The platform's execution engine provides the input document
   * (i.e. data) which is then processed by the adapter component.
   * The component has the choice of returning data (i.e. such as
   * populating the output document) or not.
   * <p>
   * The arguments vary depending on the adapter design.
   * <p>
   * In the current case, the adapter may interact with an 
   * underlying ERP system using some transport mechanism
   * (i.e. it interacts with the ERP screen).
   *
   * @param in <code>IDocument</code> that contains the input
   *           data.
   * @param out <code>IDocument</code> that receives the
   *            output data.
   * @param ctx <code>IContext</code> of the call.
   *
   * @throws <code>AdapterException</code> if there is a problem
   *         processing the adapter component.
   *
   * @see com.cydetia.adapters.IAdapter
   */
  public void process(IDocument in, IDocument out, IContext ctx) 
  throws AdapterException {
    if (!active) {
      throw new IllegalStateException("You must first activate the adapter.");
    }
    final String inXML = in.getRootXML();
    final ILogan logan = context.getLogan();
    final LawsonXMLParser p = new LawsonXMLParser(logger,inXML);
		// If the call fails, the error text goes into the reply as a message element instead of an
		// exception.
		String outXML = "";
    try {
      outXML = logan.callAGS(p.getProductLine(),p.getToken(),p.getFieldValues());
    }
    catch (Exception e) {
      e.printStackTrace();
      // The message element is opened by buildXMLTop; a null message gives the text "null".
      outXML = "<field/><status/><text>" + Util.encode2XML(String.valueOf(e.getMessage())) + "</text>";
    }
    StringBuffer sb = new StringBuffer();
    // The product line and token are read again from the parser to label the reply wrapper.
    buildXMLTop(sb,p.getProductLine(),p.getToken());
    sb.append(outXML);
    buildXMLBottom(sb);
		try {
		  out.setRootXML(sb.toString());
		}
		catch (Exception e) {
			throw new AdapterException(
        "Problem parsing return document",AdapterException.CLIENT,e
      );
		}
  }

  /**
   * This opens iwaylawson, productLine, token and message, using indents 1 to 3; buildXMLBottom
   * must close them in reverse order.
   */
  private final void buildXMLTop(StringBuffer sb, String productLine, String token) {
    sb.append("<iwaylawson>");
      sb.append(Util.NEWLINE);
      sb.append(Util.IDENT[1]);
      sb.append(Util.get1AttrOpenTag("productLine","name",productLine));
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[2]);
        sb.append(Util.get1AttrOpenTag("token","name",token));
          sb.append(Util.NEWLINE);
          sb.append(Util.IDENT[3]);
          sb.append(Util.getOpenTag("message"));
  }
  
  private final void buildXMLBottom(StringBuffer sb) {
            sb.append(Util.NEWLINE);
            sb.append(Util.IDENT[3]);
            sb.append(Util.getCloseTag("message"));
          sb.append(Util.NEWLINE);
          sb.append(Util.IDENT[2]);
          sb.append(Util.getCloseTag("token"));
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[1]);
        sb.append(Util.getCloseTag("productLine"));
      sb.append(Util.NEWLINE);
    sb.append("</iwaylawson>");
  }
  /**
   * When the component is configured for local transaction
   * support this method is called by the Container to get
   * access to its implementation of
   * <code>ILocalTransaction</code>.
   *
   * @return <code>null</code>; no local transaction support
   *         is provided.
   */
  public ILocalTransaction getLocalTransaction() 
  throws UnsupportedOperationException {
    return null;
  }

  /**
   * The adapter meta data is instantiated and returned if the
   * component supports it (see initialization properties).
   *
   * @return reference to <code>IAdapterMetaData</code> impl.
   */
  public IAdapterMetaData getMetaData() {
    return new AdapterMetaData();
  }

  /**
   * Called by the Engine to get a transaction Resource.
   * Transactions are not supported by this adapter.
   *
   * @throws UnsupportedOperationException always.
   */  
  public XAResource getXAResource() {
    throw new UnsupportedOperationException("Not transaction support");
  }

  private final void deactivate() {
    this.active = false;
  }

  /**
   * Default constructor for instances of type
   * <code>OutboundLawson</code>.
   * <p>
   *
   */
  public OutboundLawson() {
    // New instances start inactive, so explore, lookup and process throw until activate runs.
    deactivate();
    this.info = new Properties();
  }

  private ILogger       logger;
  private Properties    info;
  private LawsonContext context;
  private ILogan        logan;
  private IDesignNode[] contents;
  private boolean       active;

  /**
   * These parameter names must match the keys activate accepts.
   */
  private static final String DESCRIPTOR =
  "<descriptor><option><group>" +
  " <param name=\"host\"     label=\"Host\"     type=\"string\" required=\"true\" />" +
  " <param name=\"port\"     label=\"Port\"     type=\"string\" required=\"true\" />" +
  " <param name=\"user\"     label=\"User\"     type=\"string\" required=\"true\" />" +
  " <param name=\"password\" label=\"Password\" type=\"passwd\" required=\"true\" />" +
  " <param name=\"cgiroot\"  label=\"CGI Root\" type=\"string\" required=\"true\" />" +
  " <param name=\"https\"    label=\"HTTPS\"    type=\"boolean\" required=\"true\" />" +
  "</group></option></descriptor>";

}
