package com.cydetia.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter using RL and takes RE as pattern.
 */
public class RLFilenameFilter implements FilenameFilter {
  
  /**
   * RL Handler.
   */
  private RLHandler rlhandler;
  
  /**
   * @see java.io.FilenameFilter
   */
  public boolean accept(File dir, String name) {
    // Only the name is tested; dir is ignored.
    return rlhandler.match(name);
  }

  /**
   * Creates a filter backed by the given RL handler.
   */
  public RLFilenameFilter(RLHandler rlhandler) {
    super();
    this.rlhandler = rlhandler;
  }
}
