/*
 * Checked exception carrying a message and an integer code, taken from the constants below, that
 * names the S/MIME processing stage that failed; getError returns it.
 */
package com.melnero.mime;

public class SMIMEHelperException extends Exception {

  private int error;

  public int getError() {
    return error;
  }

  public static final int DECRYPTION_FAILED = 0;
  public static final int AUTHENTICATON_FAILED = 1;
  public static final int INTEGRITY_CHECK_FAILED = 2;
  public static final int DECOMPRESSION_FAILED = 3;
  public static final int UNEXPECTED_PROCESSING_ERROR = 4;

  public SMIMEHelperException(String message, int error) {
    super(message);
    this.error = error;
  }

  /**
   * The code keeps its default 0, the same value as DECRYPTION_FAILED.
   */
  public SMIMEHelperException(String message) {
    super(message);
  }

}
