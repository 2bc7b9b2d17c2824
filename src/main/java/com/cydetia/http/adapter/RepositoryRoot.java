/*
 * Presents a directory as the fixed "www" folder atop a design-node tree, re-reading the listing
 * on every children() call and wrapping each entry in a RepositoryNode given the parent's
 * location.
 */
package com.cydetia.http.adapter;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.ILogger;

import java.io.File;

public class RepositoryRoot implements IDesignNode {
  private static final String NAME = "www";
  /**
   * A char joined with a String concatenates, so this is "/www".
   */
  static final String LOCATION = '/' + NAME; 
  
  private File repository;
  private ILogger logger;

  static IDesignNode [] contentsFactory(ILogger logger, IDesignNode parent, File file) {
    IDesignNode [] contents = new IDesignNode[0];
    // A plain file or missing path yields an empty array.
    if (file.isDirectory()) {
      File [] list = file.listFiles();
      contents = new IDesignNode[list.length];
      for (int i = 0; i < list.length; i++) {
        // For this root, each child receives "/www" as its parent location.
        contents[i] = new RepositoryNode(logger, parent.location(), list[i]); 
      }
    }
    return contents;
  }
  
  public IDesignNode [] children() {
    return contentsFactory(logger, this, repository);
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

  public RepositoryRoot(ILogger logger, File file) {
    this.logger = logger;
    repository = file;
  }
}
