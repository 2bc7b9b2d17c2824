/*
 * Wraps one file or directory of the repository as a design node, giving its name, kind,
 * slash-joined location and an XML property description, and offering delete and rename
 * interactions for plain files. Children are built fresh on each children() call through
 * RepositoryRoot.contentsFactory, with this node's location as their prefix. Interactions need a
 * set order: getInteractionParameters supplies the dialog XML, setInteractionParameters checks and
 * stores the new name for a rename, then startInteraction runs the file operation on "ok" and
 * reports a status to the listener.
 */
package com.cydetia.file;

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

public class RepositoryNode implements IDesignNode, IInteraction {
//
// Number format
//
   private static final NumberFormat nf = NumberFormat.getInstance(Locale.US);
   private static final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.US);

   /**
    * These indices match the positions in interactionList and are the index values the interaction
    * methods accept, so both must stay in the same order.
    */
   private static final int ACTION_DELETE = 0;
   private static final int ACTION_RENAME = 1;

   private static final String [] interactionList = new String [] {
      "delete", 
      "rename"
   };

   private final ILogger logger;
   /**
    * Rebuilt after a successful rename, which is why parentLocation is kept.
    */
   private String LOCATION;
   private File file;
   private String parentLocation;

   private final String DELETE_INTERACTION =
      "<interaction>" +
      "  <status code=\"START\"/>" +
      "  <descriptor>" +
      "    <param name=\"message\" label=\"Message\" type=\"string\" description=\"Message\" default=\"default text\" editable=\"false\">Are you really sure?</param>" +
      "    <action label=\"OK\" command=\"ok\"/>" +
      "    <action label=\"Cancel\" command=\"cancel\"/>" +
      "  </descriptor>" +
      "</interaction>";
   /**
    * The current file name is placed between RENAME_INTERACTION_1 and RENAME_INTERACTION_2 as the
    * default text of the "newname" parameter.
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

   public IDesignNode[] children() {
      // For a plain file the factory returns an empty array.
      return RepositoryRoot.contentsFactory(this, file, logger);
   }

   public String name() {
      return file.getName();
   }

   public NodeKind kind() {
      if (file.isDirectory() == true) return NodeKind.FOLDER;
      return NodeKind.TYPE;
   }

   public String location() {
      return LOCATION;
   }

   /**
    * The description is the node location; a directory gets one row per entry (absolute path and
    * "File Folder" or "File"), a file gets size, modification time, read-only flag and path.
    */
   public String properties() {
//
// Directory
//
      Properties p = new Properties();

      p.addSimpleProperty("iwaf.description", "string", location());

      if (file.isDirectory() == true) {
         Collection collection = p.addCollection("Folder Properties");
         collection.setDescription("List of folder elements");
         collection.addColumn("Name", "string");
         collection.addColumn("Type", "string");

         File [] list = file.listFiles();
         String [] row = new String[2];

         for (int i = 0; i < list.length; i++) {
            row[0] = list[i].getAbsolutePath();
            row[1] = (list[i].isDirectory() == true) ? "File Folder" : "File";
            collection.addRow(row);
         }
//
// File
//
      }
      else {
         ComplexProperty complex = p.addComplexProperty("File Properties");
         complex.setDescription("File properties");

         complex.addSimpleProperty("Size (bytes)", "string", nf.format(file.length()));
         complex.addSimpleProperty("Modified", "string", df.format(new Date(file.lastModified())));
         // Read-only is the negation of canWrite, written as the text "true" or "false".
         complex.addSimpleProperty("Read Only", "boolean", "" + !file.canWrite());
         complex.addSimpleProperty("Path", "string", file.getAbsolutePath());
      }

      return p.toXML();
   }

   public String metadata() {
      return null;
   }

   public String [] getInteractionList() {
      // Directories report an empty list, so they offer no delete or rename.
      if (file.isDirectory() == true) return new String[0];
      return interactionList;
   }

   public String getInteractionParameters(int index) {
      switch (index) {
         case ACTION_DELETE:
            return DELETE_INTERACTION;
         case ACTION_RENAME:
            // Escaping keeps names with markup characters from breaking the XML, e.g. "a&b.txt" is
            // embedded as "a&amp;b.txt".
            return RENAME_INTERACTION_1 + escapeXml(name()) + RENAME_INTERACTION_2;
         default:
            throw new IllegalArgumentException("Invalid interation index: " + index);
      }
   }

//
// Escapes markup characters so the text can be embedded as XML element content
//
   private static String escapeXml(String text) {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   /**
    * Set by setInteractionParameters and read by startInteraction, so a rename needs the
    * parameters call first.
    */
   private String newName;

   public void setInteractionParameters(int index, Map parameters) throws IllegalArgumentException {
      switch (index) {
         case ACTION_DELETE:
            break;
         case ACTION_RENAME:
            newName = (String)parameters.get("newname");
            if (newName == null || newName.length() <= 0) {
               throw new IllegalArgumentException("New name is empty string");
            }
            // Only a bare name passes: new File("x/y").getName() is "y", so any name with a path
            // part differs, and "." and ".." are refused, which keeps the rename inside the
            // current directory.
            if (!newName.equals(new File(newName).getName()) || newName.equals(".") || newName.equals("..")) {
               throw new IllegalArgumentException("Invalid new name: " + newName);
            }
            break;
         default:
            throw new IllegalArgumentException("Invalid interation index: " + index);
      }
   }

   public void startInteraction(int index, String command, IInteractionListener listener) {

      // A cancel returns without notifying the listener.
      if (command.equals("cancel") == true) return;
//
// Execute and analyze the result
//
      int retcode = 0;
      // A command other than "ok" or "cancel" skips both operations but still notifies the
      // listener with this default status.
      String status = "DELETE";

      if (command.equals("ok") == true) {
         switch (index) {
            case ACTION_DELETE:
               retcode = file.delete() ? 0 : 1;
               status  = "DELETE";
               if (retcode > 0) throw new IllegalArgumentException("Operation " + interactionList[index] + "failed.");
               break;
            case ACTION_RENAME:
               // The target is resolved in the same parent directory as the current file.
               File newFile = new File(file.getParent(), newName);
               retcode = file.renameTo(newFile) ? 0 : 1;
               if (retcode > 0) throw new IllegalArgumentException("Operation " + interactionList[index] + "failed.");
               else {
                  // After a successful rename the node follows the new file and rebuilds its
                  // location, e.g. parent "/Repository" and name "b.txt" give "/Repository/b.txt".
                  file = newFile;
                  LOCATION = parentLocation + '/' + name();
               }
               status  = "DELETE";
               break;
            default:
               throw new IllegalArgumentException("Invalid interation index: " + index);
         }
      }
      listener.InteractionDone(new InteractionEventImpl(this, status));
   }

//
// Interaction event implementation class
//
   private static class InteractionEventImpl extends InteractionEvent {
      private String status;

      public String getActionResult() {
         String result = "<interaction><status code=\"" + status + "\"/></interaction>";
         return result;
      }

      public InteractionEventImpl(Object source, String s) {
         super(source);
         status = s;
      }
   }

   public RepositoryNode(String parentLocation, File file, ILogger logger) {
      this.parentLocation = parentLocation;
      this.file = file;
      // The location is derived from the file name, so file must be set before this line.
      LOCATION = parentLocation + '/' + name();
      this.logger = logger;
   }

}
