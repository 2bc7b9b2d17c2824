/*
 * Drives a two-step "Add Port" dialog whose choices come from a list of adapter nodes. The
 * constructor builds all dialog text up front. The first screen asks for a name and a description
 * and offers a disposition enum with one URL base per option, walking each descriptor of each
 * adapter. Each URL base also gets a second screen holding that option's parameters, kept in
 * urlMap. The caller fetches the first screen, submits its values and starts NEXT, which moves to
 * ST_END and continues with the stored second screen. The next submission keeps the whole
 * parameter map, and a finishing command hands name, description, URL base and that map to the
 * listener.
 */
package com.melnero.af.client.interactions;

import com.cydetia.adapters.util.interaction.Interaction;
import com.cydetia.adapters.util.interaction.Parameter;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddPortInteraction implements IInteraction, Cloneable {

  public interface Listener {
    public void disposition(String name, String description, String disposition, Map parameters);
  }
  
  /**
   * Only these two states are used: ST_START while the first screen's values are expected, and
   * ST_END once NEXT has moved on to the parameter screen.
   */
  private static final int ST_START = 0;
  private static final int ST_END = 2;
  
  private static final String[] iList = new String[] {"Add Port"} ;
 
  private ILogger logger;
  /**
   * At most one listener; addListener refuses a second until removeListener clears it.
   */
  private Listener listener;

  /**
   * The first screen, or the no-adapters message screen when no option was found.
   */
  private String dispositionInteraction;
  /**
   * The second screen looked up for the chosen disposition; it is null if the submitted value
   * matches no URL base.
   */
  private String parameterInteraction;
  private String messageInteraction;
  private InteractionEvent updateInteractionEvent;
  private InteractionEvent continueInteractionEvent;

  private int state;
  /**
   * Maps each URL base to its parameter screen; buildURLInteraction fills it, and
   * setInteractionParameters reads from it.
   */
  private Map urlMap;

  private String iName;
  private String iDesc;
  private String iURL;
  /**
   * The whole map submitted on the parameter screen, passed to the listener unchanged.
   */
  private Map parameters;
  
  /**
   * Object.clone makes a shallow copy, so a clone shares urlMap and the listener with the
   * original.
   */
  public Object clone() {
    try {
      return super.clone();
      
    } catch (CloneNotSupportedException e) {
      // should NEVER happen
      throw new Error("Assertion failure");
    }
  } 
  
  public void addListener(Listener l) {
    if (listener != null) {
      throw new IllegalStateException("DispositionInteraction already bound to a listener");
    }
    listener = l;
  }
  
  public void removeListener() {
    listener = null;
  }
  
  //
  // IInteraction overrides
  //
  
  public String[] getInteractionList() {
    return iList;
  }

  public String getInteractionParameters(final int index) {
    // Fetching the first screen resets the state, so a restarted dialog reads name, description
    // and disposition again instead of a parameter map; the index is ignored.
    state = ST_START;
   
    return dispositionInteraction;
  }

  public void setInteractionParameters(int index, final Map parameters) 
      throws IllegalArgumentException {
    // On the second step only the map reference is kept, and the name, description and URL base
    // from the first step stay as they were.
    if (state == ST_END) {
      this.parameters = parameters;
      return;
    }
    iName = (String) parameters.get("NAME");
    iDesc = (String) parameters.get("DESCRIPTION");
    iURL = (String) parameters.get("DISPOSITION");
    // The submitted disposition must equal a URL base built by buildURLInteraction, ending in "?"
    // with no parameter names.
    parameterInteraction = (String) urlMap.get(iURL);
    
  }

  public void startInteraction(int index, final String command, IInteractionListener ilistener) {
    // A case-insensitive CANCEL returns without notifying the interaction listener.
    if (command.equalsIgnoreCase("CANCEL")) {
      return;         // cancel out of this
    }
    // The empty-name check guards both NEXT and finishing commands, so it throws before any state
    // change.
    if ((iName == null) || (iName.length() <= 0)) {
      throw new IllegalArgumentException("Name cannot be empty.");
    }
    if (command.equalsIgnoreCase("NEXT")) { // get the disposition parameters
      state = ST_END;
      // Continues the dialog with the chosen option's parameter screen.
      ilistener.InteractionDone(InteractionEvents.buildContinue(this, parameterInteraction));
    } else {
      logger.debug(new StringBuffer("Creating dispostion '").append(iName).append("' description '").append(iDesc).append("'.").toString());
      if (listener != null) {
        // With no listener bound, the port is not handed on, but the update event is still sent.
        listener.disposition(iName, iDesc, iURL, parameters);
      }
      ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
    }
  }    

  /**
   * Fallback screen that offers only Cancel; buildDisposition substitutes it when no option
   * exists.
   */
  private final void buildMessage() {
    Interaction interaction = new Interaction();
    interaction.setStatusCode("START");
   
    Parameter parm = null;
    parm = interaction.addParameter("MESSAGE", "Message", "string");
    parm.setEditable(false);
    parm.setValue("No disposition capable adapters found.");
    interaction.addAction("Cancel", "CANCEL");
   
    messageInteraction = interaction.toString();
  }

  private final void buildDisposition(final List adapters) {
   
    Interaction interaction = new Interaction();
    interaction.setStatusCode("START");

    Parameter parm = null;
    parm = interaction.addParameter("NAME", "Name", "string");
    parm = interaction.addParameter("DESCRIPTION", "Description", "string");
   
   
    logger.debug(new StringBuffer("adapters list size: ").append(adapters.size()).toString());

    int index = 0;
    String s = "";

    Iterator i = adapters.iterator();

    while (i.hasNext()) {

      INode adapterNode = (INode) i.next();
      String adapterName = adapterNode.findChildByName("target").getValue();
      logger.debug(new StringBuffer("looking into service adapter: ").append(adapterName).toString());

      List descriptors = adapterNode.getAllChildren("descriptor");

      Iterator ii = descriptors.iterator();

      while (ii.hasNext()) {

        INode descriptorNode = (INode) ii.next();
        String adapterClass  = descriptorNode.getAttribute("service");
        logger.debug(new StringBuffer("looking into parameters for adapterclass: ").append(adapterClass).toString());

        List options = descriptorNode.getAllChildren("option");

        int optionNumber = 0;

        Iterator iii = options.iterator();

        while (iii.hasNext()) {

          INode optionNode = (INode) iii.next();
          logger.debug(new StringBuffer("building URL for option number: ").append(optionNumber).toString());
          String URL = buildURLInteraction(adapterName, adapterClass, optionNumber, optionNode);
               
          if (index == 0) {
            s = URL;
          } else {
            s = new StringBuffer().append(s).append(',').append(URL).toString();
          }
          optionNumber ++;
          index ++;
        }

      }

    }
    parm = interaction.addParameter("DISPOSITION", "Disposition", "enum");
    parm.setEnum(s);
    logger.debug(new StringBuffer("disposition enum: '").append(s).append("'.").toString());
    interaction.addAction("Next", "NEXT");
    interaction.addAction("Cancel", "CANCEL");
    dispositionInteraction = interaction.toString();
    // With no options anywhere the enum is empty, so the first screen becomes the message screen;
    // this relies on buildMessage having run first.
    if (s.length() <= 0) {
      dispositionInteraction = messageInteraction;
    }
  } 




/** This method will basically build a URL to use for each option node
 *  The URL will be built as follows:
 *  <service_adapter_name>://<disposition_adapter_class>:<disposition_option_number>?
 *  followed by list of parameters with '=&' 
 *  For example:
 *      SOAPListener://webservice_inbound:2?http_listener_port=&source=&format=&soap=&wsdl=&schema=&charset=&cert_key_pass_phrase=&doctype=
 *  The parameter interaction is stored under the URL base (without parameters), which is returned.
 */
private final String buildURLInteraction(String adapterName, String adapterClass, int optionNumber, INode optionNode) {
     
    // urlBase is taken before the parameter names are appended, so the enum value and the map key
    // both end at "?". The full URL with the parameters is only logged.
    StringBuffer sb = new StringBuffer();
    sb.append(adapterName);
    sb.append("://");
    sb.append(adapterClass);
    sb.append(":");
    sb.append(optionNumber);
    sb.append("?");
   
    String urlBase = sb.toString();
   
    Interaction interaction = new Interaction();
    interaction.setStatusCode("CONTINUE");
   
    // The children of an option are treated as groups, and the children of each group as
    // parameters whose name, label, type, description, enum and default attributes are copied onto
    // the screen.
    List groups = optionNode.getAllChildren();
   
      Iterator i = groups.iterator();
         
      while (i.hasNext()) {
     
        INode groupNode = (INode) i.next();
       
        List params = groupNode.getAllChildren();
   
        Iterator j = params.iterator();
       
        while (j.hasNext()) { 
       
          INode p = (INode) j.next();
             
          Parameter parm = interaction.addParameter(
            p.getAttribute("name"),
            p.getAttribute("label"),
            p.getAttribute("type"));
             
          parm.setDescription(p.getAttribute("description"));
          parm.setEnum(p.getAttribute("enum"));
          parm.setDefault(p.getAttribute("default"));
          sb.append(p.getAttribute("name"));
          sb.append("=&");
        }
     
        // Each group with no parameters adds a read-only placeholder, so the parameter screen
        // always shows something.
        if (params.size() <= 0) {
          Parameter parm = interaction.addParameter("MMB_IGNORE", "Message", "string");
          parm.setEditable(false);
          parm.setValue("Disposition has no parameters");
        }
      }
     
    interaction.addAction("Create", "CREATE");
    interaction.addAction("Cancel", "CANCEL");
   
    String URL = sb.toString();
   
    // A HashMap put, so a repeated URL base from an identically named adapter, class and option
    // number replaces the earlier screen.
    urlMap.put(urlBase, interaction.toString());
    logger.debug(new StringBuffer("Added to interaction map the URL base of : '").append(URL).append('\'').toString());
   
    return urlBase;
  }  

  
  //
  // Inits
  //
  private final void this_() {
    // Must run before the builders, because buildURLInteraction writes into urlMap.
    state = ST_START;
    urlMap = new HashMap();
  }
  
  public AddPortInteraction(ILogger logger, List adapters) {
    this_();
    
    this.logger = logger;
    // buildMessage has to come first, because buildDisposition may copy messageInteraction when it
    // finds no options.
    buildMessage();
    buildDisposition(adapters);
  }
}
