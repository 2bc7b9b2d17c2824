/*
 * Acts as the root of the file-backed design tree, with the fixed name "Repository" and location
 * "/Repository", and lists one directory as its children. The package-level contentsFactory is
 * shared with RepositoryNode, so each level passes its own location down and paths nest, e.g.
 * "/Repository/docs/a.txt".
 */
package com.cydetia.file;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.ILogger;

import java.io.File;

public class RepositoryRoot implements IDesignNode {

   private static final String NAME = "Repository";
   static final String LOCATION = "/" + NAME;

   private File repository;
   private ILogger logger;

   /**
    * Builds one RepositoryNode per directory entry, in the order listFiles returns them; a plain
    * file gives an empty array.
    */
   static IDesignNode [] contentsFactory(IDesignNode parent, File file, ILogger logger) {
      IDesignNode [] contents = new IDesignNode[0];

      if (file.isDirectory() == true) {
         File [] list = file.listFiles();

         // listFiles returns null when the directory cannot be read; the result then stays empty.
         if (list != null) {
            contents = new IDesignNode[list.length];
            for (int i = 0; i < list.length; i++) {
               contents[i] = new RepositoryNode(parent.location(), list[i], logger);
            }
         }
      }
//
// If the file represents a file, return 0-sized array
//
      return contents;
   }

   public IDesignNode[] children() {
      return contentsFactory(this, repository, logger);
   }

   public String name() {
      return NAME;
   }

   public NodeKind kind() {
      return NodeKind.FOLDER;
   }

   public String location() {
      return LOCATION;
   }

   public String properties() {
      return null;
   }

   public String metadata() {
      return null;
   }

   public RepositoryRoot(File file, ILogger logger) {
      repository = file;
      this.logger = logger;
   }

}
