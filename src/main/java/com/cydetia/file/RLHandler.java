package com.cydetia.file;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * RL (regular language) support backed by org.apache.regexp.
 */
public class RLHandler {

  /**
   * Pattern to use.
   */
  private String rlPattern;
  
  /**
   * Compiled RE.
   */
  private RE rl;

  /**
   * Match.
   */
  public boolean match(String tomatch) {
    return rl.match(tomatch);
  }
  
  /**
   * Performs initialisation and RE compilation.
   */
  public RLHandler(String rlPattern) throws RESyntaxException {
    super();
    this.rlPattern = rlPattern;
    // The null check comes before compiling, so a null pattern gives IllegalArgumentException
    // instead of a compile error.
    if (rlPattern == null) {
      throw new IllegalArgumentException("RL pattern cannot be null.");
    }
    // Throws RESyntaxException for a malformed pattern; callers fall back to a default.
    rl = new RE(rlPattern);
  }
}
