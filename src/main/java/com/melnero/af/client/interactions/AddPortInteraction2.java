/*
 * Drives a two-step "Add Port" dialog keyed by disposition type rather than by generated URL. The
 * constructor turns each disposition node into one value of the first screen's TYPE enum. It also
 * builds a second screen per type in typeMap, showing that type's description and sample read-only
 * and asking for a disposition URL. The caller fetches the first screen, submits name, description
 * and type, and starts NEXT, which moves to ST_END and continues with the type's screen. The next
 * submission reads the URL, and a finishing command hands name, description and URL to the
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

public class AddPortInteraction2 implements IInteraction, Cloneable {

  public interface Listener {
    public void disposition(String name, String description, String disposition);
  }
  
  /**
   * Only these two states are used: ST_START expects the first screen's values, and ST_END expects
   * the URL screen.
   */
  private static final int ST_START = 0;
  private static final int ST_END = 2;
  
  private static final String[] iList = new String[] {"Add Port"} ;
 
  private ILogger logger;
  /**
   * At most one listener; addListener throws if one is already bound.
   */
  private Listener listener;

  private String dispositionInteraction;
  private String parameterInteraction;
  private String messageInteraction;
  private InteractionEvent updateInteractionEvent;
  private InteractionEvent continueInteractionEvent;

  private int state;
  /**
   * Maps each disposition type to its URL screen, filled by buildTypeDisposition.
   */
  private Map typeMap;

  private String iName;
  private String iDesc;
  private String iType;
  /**
   * The URL typed on the second screen and the value handed to the listener.
   */
  private String disposition;
  
  /**
   * Object.clone makes a shallow copy, so a clone shares typeMap and the listener with the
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
    // Fetching the first screen resets the state so the next submission is read as name,
    // description and type; the index is ignored.
    state = ST_START;
   
    return dispositionInteraction;
  }

  public void setInteractionParameters(int index, final Map parameters) 
      throws IllegalArgumentException {
    if (state == ST_END) { 
      // second step: the type interaction carries the disposition URL
      disposition = (String) parameters.get("DISPOSITION");
      return;
    }
    iName = (String) parameters.get("NAME");
    iDesc = (String) parameters.get("DESCRIPTION");
    iType = (String) parameters.get("TYPE");
    // The chosen type must match a "type" attribute exactly; otherwise the screen is null.
    parameterInteraction = (String) typeMap.get(iType);
    
  }

  public void startInteraction(int index, final String command, IInteractionListener ilistener) {
    // A case-insensitive CANCEL returns without notifying the interaction listener.
    if (command.equalsIgnoreCase("CANCEL")) {
      return;         // cancel out of this
    }
    // The empty-name check guards both NEXT and finishing commands.
    if ((iName == null) || (iName.length() <= 0)) {
      throw new IllegalArgumentException("Name cannot be empty.");
    }
    if (command.equalsIgnoreCase("NEXT")) { // get the disposition parameters
      state = ST_END;
      ilistener.InteractionDone(InteractionEvents.buildContinue(this, parameterInteraction));
    } else {
      logger.debug(new StringBuffer("Creating dispostion '").append(iName).append("' description '").append(iDesc).append("'.").toString());
      if (listener != null) {
        // The listener receives the URL from the second step, not the type chosen on the first
        // screen.
        listener.disposition(iName, iDesc, disposition);
      }
      ilistener.InteractionDone(InteractionEvents.buildUpdate(this));
    }
  }    

  /**
   * Fallback screen with only Cancel, used when the list of dispositions is empty.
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

  private final void buildDisposition(final List dispositions) {
   
    Interaction interaction = new Interaction();
    interaction.setStatusCode("START");

    Parameter parm = null;
    parm = interaction.addParameter("NAME", "Name", "string");
    parm = interaction.addParameter("DESCRIPTION", "Description", "string");
   
   
    logger.debug(new StringBuffer("Dispositions list size: ").append(dispositions.size()).toString());
    int index = 0;
    String s = "";

    Iterator i = dispositions.iterator();

    while (i.hasNext()) {

      INode dispositionNode = (INode) i.next();
      // The type is both the enum value and the typeMap key, so a repeated type appears twice in
      // the enum while the map keeps the later screen.
      String type = dispositionNode.getAttribute("type");
      buildTypeDisposition(dispositionNode);
 
      if (index == 0) {
        s = type;
      } else {
        // Types are comma-joined in list order; for example, types "file" and "queue" give
        // "file,queue".
        s = new StringBuffer().append(s).append(',').append(type).toString();
      }
      index ++; 
    }
    
    parm = interaction.addParameter("TYPE", "Disposition", "enum");
    parm.setEnum(s);
    logger.debug(new StringBuffer("disposition enum: '").append(s).append("'.").toString());
    interaction.addAction("Next", "NEXT");
    interaction.addAction("Cancel", "CANCEL");
    dispositionInteraction = interaction.toString();
    // An empty disposition list leaves the enum empty, so the message screen replaces the first
    // screen; this depends on buildMessage running first.
    if (s.length() <= 0) {
      dispositionInteraction = messageInteraction;
    }
  } 




/** Builds the interaction asking for the disposition URL of one disposition type
 *  (showing its type, description and sample) and stores it in the type map under the type.
 */
private final void buildTypeDisposition(INode dispositionNode) {
     
    String type = dispositionNode.getAttribute("type");
    String sample = dispositionNode.getAttribute("sample");
    String description = dispositionNode.getAttribute("description");

       
    Interaction interaction = new Interaction();
    interaction.setStatusCode("START");

    Parameter parm = null;     
    // Type, description and sample are shown read-only, so the only editable field on this screen
    // is the URL.
    parm = interaction.addParameter("TYPE", "Type", "string");
    parm.setValue(type);
    parm.setEditable(false); 
    parm = interaction.addParameter("DESCRIPTION", "Description", "text");
    parm.setValue(description);
    parm.setEditable(false); 
    parm = interaction.addParameter("SAMPLE", "Sample", "string");
    parm.setValue(sample);
    parm.setEditable(false); 
    // The URL field has no default value; its submitted value is read in setInteractionParameters
    // under ST_END.
    parm = interaction.addParameter("DISPOSITION", "Disposition URL", "text");
    interaction.addAction("Create", "CREATE");
    interaction.addAction("Cancel", "CANCEL");
   
    typeMap.put(type, interaction.toString());
 }  

  
  //
  // Inits
  //
  private final void this_() {
    // Must run before buildDisposition, because buildTypeDisposition writes into typeMap.
    state = ST_START;
    typeMap = new HashMap();
  }
  
  public AddPortInteraction2(ILogger logger, List dispositions) {
    this_();
    
    this.logger = logger;
    // The message screen is built first, because buildDisposition may copy it.
    buildMessage();
    buildDisposition(dispositions);
  }
}
