package com.cydetia.adapter.log;

import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that starts every line with the current prefix and flushes its
 * target at the end of each line.
 */
public class LogWriter extends Writer {

  private Writer out;
  private String prefix = "";
  private boolean lineStart = true;

  public LogWriter(Writer out) {
    // Makes the target writer the lock, so LogWriters sharing one target do not interleave within
    // a write call.
    super(out);
    this.out = out;
  }

  public void setPrefix(String prefix) {
    synchronized (lock) {
      this.prefix = prefix == null ? "" : prefix;
    }
  }

  /**
   * Prefix is written before the first character of each line, not after a newline, so a setPrefix
   * between lines applies to the next line. A line ends only at '\n', which also flushes the
   * target.
   */
  public void write(char[] cbuf, int off, int len) throws IOException {
    synchronized (lock) {
      for (int i = off; i < off + len; i++) {
        if (lineStart) {
          out.write(prefix);
          lineStart = false;
        }
        out.write(cbuf[i]);
        if (cbuf[i] == '\n') {
          out.flush();
          lineStart = true;
        }
      }
    }
  }

  public void flush() throws IOException {
    out.flush();
  }

  public void close() throws IOException {
    out.close();
  }
}
