/*
 * Exposes one filesystem file or folder as a node in a design tree, and lets a client delete or
 * rename plain files through a small XML dialogue. Node identity comes from the wrapped File and a
 * location string, which is the parent's location plus '/' plus the file name. An interaction runs
 * in order: getInteractionParameters supplies the XML form, setInteractionParameters stores the
 * submitted values, and startInteraction performs the action and reports a status to the listener.
 * A successful rename swaps the File and recomputes the location, so later calls see the new name.
 */
package com.cydetia.http.adapter;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.Collection;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.cydetia.common.ILogger;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class RepositoryNode implements IDesignNode, IInteraction  
{
  /**
   * The US locale fixes the output format, so a size of 1234567 bytes is shown as "1,234,567"
   * whatever the default locale.
   */
  private static final NumberFormat nf = NumberFormat.getInstance(Locale.US);
  private static final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, 
                                                                      DateFormat.MEDIUM, 
                                                                      Locale.US);
  
  /**
   * These indices must match the positions in interactionList, which startInteraction also indexes
   * to build its failure message.
   */
  private static final int ACTION_DELETE = 0;
  private static final int ACTION_RENAME = 1;
  private static final String [] interactionList = {"delete", "rename"};
  
  private final ILogger logger;
  /**
   * Set in the constructor and rebuilt after a successful rename, so it always ends with the
   * current file name.
   */
  private String LOCATION;
  private File file;
  private String parentLocation;
  
  
  public IDesignNode [] children() 
  {
    return RepositoryRoot.contentsFactory(logger, this, file);
  }

  public String name() 
  {
    return file.getName();
  }

  /**
   * Anything that is not a directory, including a path that no longer exists, is reported as TYPE.
   */
  public NodeKind kind() 
  {
    if (file.isDirectory()) 
    {
      return NodeKind.FOLDER;
    }
    else 
    {
      return NodeKind.TYPE;
    }
  }

  public String location() 
  {
    return LOCATION;
  }

  public String properties() 
  {
    Properties props = new Properties();
    props.addSimpleProperty("iwaf.description", "string", location());
    if (file.isDirectory()) 
    {
      Collection collection = props.addCollection("Folder Properties");
      collection.setDescription("List of folder elements");
      collection.addColumn("Name", "string");
      collection.addColumn("Type","string");
      File[] list = file.listFiles();
      // One array is filled again for each child, so each addRow call receives the same array with
      // new contents.
      String[] row = new String[2];
      for (int i = 0; i < list.length; i++) 
      {
        row[0] = list[i].getAbsolutePath();
        row[1] = list[i].isDirectory() ? "File Folder" : "File";
        collection.addRow(row);
      }
    }
    else 
    {
      ComplexProperty complex = props.addComplexProperty("File Properties");
      complex.setDescription("File properties");
      complex.addSimpleProperty("Size (bytes)", "string", nf.format(file.length()));
      complex.addSimpleProperty("Modified", "string", df.format(new Date(file.lastModified())));
      // The boolean is passed as the text "true" or "false", derived from whether the file can be
      // written.
      complex.addSimpleProperty("Read Only", "boolean", "" + (!file.canWrite()));
      complex.addSimpleProperty("Path", "string", file.getAbsolutePath());
    }
    return props.toXML();
  }

  public String metadata() 
  {
    return null;
  }

  
  public String[] getInteractionList() 
  {
    // Folders offer no interactions, so delete and rename only ever reach plain files.
    if (file.isDirectory())
    {
      return new String[0];
    }
    return interactionList;
  }

  
  private final String DELETE_INTERACTION = 
    "<interaction>" +
    "  <status code=\"START\"/>" +
    "  <descriptor>" +
    "    <param name=\"message\" label=\"Message\" type=\"text\" description=\"Message\" default=\"default text\" editable=\"false\">Are you really sure?</param>" +
    "    <action label=\"OK\" command=\"ok\"/>" +
    "    <action label=\"Cancel\" command=\"cancel\"/>" +
    "  </descriptor>" +
    "</interaction>";
  
  /**
   * The form is split in two so that getInteractionParameters can insert the current name as the
   * default text of the newname field.
   */
  private final String RENAME_INTERACTION_1 =
    "<interaction>" +
    "  <status code=\"START\"/>" +
    "  <descriptor>" +
    "    <param name=\"newname\" label=\"New name\" type=\"string\" description=\"New Name\" default=\"default text\">";
  private final String RENAME_INTERACTION_2 =
    "</param>" +
    "    <action label=\"OK\" command=\"ok\"/>" +
    "    <action label=\"Cancel\" command=\"cancel\"/>" +
    "  </descriptor>" +
    "</interaction>"; 
  
  
  public String getInteractionParameters(int index) 
  {
    switch (index) {
      case ACTION_DELETE:
        return DELETE_INTERACTION;
      case ACTION_RENAME:
        String renameInteration = new StringBuffer(RENAME_INTERACTION_1)
                                      .append(name())
                                      .append(RENAME_INTERACTION_2)
                                      .toString();
        return renameInteration;
    default:
      throw new IllegalArgumentException("Invalid interation index: " + index);
    }
  }

  /**
   * Only the rename path sets this, and startInteraction reads it, so setInteractionParameters
   * must run before an "ok" rename.
   */
  private String newName;
  
  public void setInteractionParameters(int index, Map parameters)  throws IllegalArgumentException 
  {
    switch (index) {
      case ACTION_DELETE:
        break;
      case ACTION_RENAME:
        // The key matches the name of the param in RENAME_INTERACTION_1.
        newName = (String)parameters.get("newname");
        if (newName == null || newName.length() <= 0) {
          throw new IllegalArgumentException("New name is empty string");
        }
        break;
    default:
      throw new IllegalArgumentException("Invalid interation index: " + index);
    }
  }

  
  public void startInteraction(int index, String command, final IInteractionListener listener) 
  {
    // A cancelled interaction changes nothing and reports nothing, so the caller answers FINISH
    if (command.equals("cancel")) return;
    // Any command other than "cancel" or "ok" skips the action but still notifies the listener
    // with this DELETE status.
    String status = "DELETE";
    int retcode = 0;
    if (command.equals("ok")) {
      switch (index) {
        case ACTION_DELETE:
          // Maps the boolean to a return code: a successful delete gives 1 - 1 = 0, a failed one
          // gives 1 - 0 = 1.
          retcode = 1 - (file.delete() ? 1 : 0);
          status = "DELETE";
          break;
        case ACTION_RENAME:
          File newFile = new File(file.getParent(), newName);
          retcode = 1 - (file.renameTo(newFile) ? 1 : 0);
          if (retcode == 0) {
            // With parentLocation "/repo" and newName "b.txt", the location becomes "/repo/b.txt".
            file = newFile;
            LOCATION = new StringBuffer().append(parentLocation).append('/').append(name()).toString();
          }
          status = "UPDATE";
          break;
        default:
          throw new IllegalArgumentException("Invalid interation index: " + index);
      }
      // A failed action throws here, so the listener is only called after success or for a command
      // other than "ok".
      if (retcode > 0) {
        throw new IllegalArgumentException(new StringBuffer("Operation ")
                                               .append(interactionList[index])
                                               .append("failed.")
                                               .toString());
      }
    }
    
    listener.InteractionDone(new InteractionEventImpl(this, status));
  }

  /**
   * Wraps the status in XML, so "UPDATE" becomes <interaction><status
   * code="UPDATE"/></interaction>.
   */
  private static class InteractionEventImpl extends InteractionEvent 
  {
    private String status;

    public String getActionResult() 
    {
      String result = new StringBuffer("<interaction><status code=\"").append(status).append("\"/></interaction>").toString();
      return result;
    }
    
    public InteractionEventImpl(Object source, String status)  
    {
      super(source);
      this.status = status;
    }
  }  
  
  
  public RepositoryNode(ILogger logger, String parentLocation, File file) 
  {
    this.logger = logger;
    this.parentLocation = parentLocation;
    this.file = file;
    // Uses name(), so file must be assigned before this line.
    LOCATION = new StringBuffer().append(parentLocation).append('/').append(name()).toString();
  }
}
