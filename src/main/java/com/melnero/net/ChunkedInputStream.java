package com.melnero.net;

import com.cydetia.common.ILogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body of an HTTP/1.1 message sent with "Transfer-Encoding:
 * chunked": hex size lines, each followed by that many bytes, up to the
 * last chunk of size 0 and its trailers.
 */
public class ChunkedInputStream extends InputStream {
  private InputStream in;
  private ILogger logger;
  /**
   * The bytes left in the current chunk; 0 means a size line must be read next.
   */
  private int remaining = 0;
  private boolean eof = false;

  public ChunkedInputStream(InputStream in, ILogger logger) {
    this.in = in;
    this.logger = logger;
  }

  public int read() throws IOException {
    if(!nextChunk()) { return -1; }
    int b = in.read();
    // If the stream ends inside a chunk, that is an error, not the end of the body.
    if(b == -1) { throw new IOException("Unexpected end of chunked stream."); }
    remaining--;
    return b;
  }

  public int read(byte[] buf, int off, int len) throws IOException {
    if(len == 0) { return 0; }
    if(!nextChunk()) { return -1; }
    // The read is capped at remaining so it never runs into the next size line; len 100 with 10
    // remaining reads at most 10.
    int n = in.read(buf, off, Math.min(len, remaining));
    if(n == -1) { throw new IOException("Unexpected end of chunked stream."); }
    remaining -= n;
    return n;
  }

  /**
   * Moves to the next chunk when the current one is used up; false at the end.
   */
  private boolean nextChunk() throws IOException {
    if(eof) { return false; }
    if(remaining > 0) { return true; }
    String line = readLine();
    if(line == null) { throw new IOException("Unexpected end of chunked stream."); }
    // The first chunk has no preceding CRLF, so the empty line is optional.
    if(line.length() == 0) {
      // the CRLF that ends the data of the previous chunk
      line = readLine();
      if(line == null) { throw new IOException("Unexpected end of chunked stream."); }
    }
    int ext = line.indexOf(';');
    // Extensions after ';' are dropped, so "1a;x=y" gives size 26.
    if(ext != -1) { line = line.substring(0, ext); }
    try {
      // Sizes too large for an int fail here as an invalid chunk size.
      remaining = Integer.parseInt(line.trim(), 16);
    } catch (NumberFormatException nfe) {
      throw new IOException("Invalid chunk size '" + line + "'.");
    }
    logger.debug(new StringBuffer("Chunk size: ").append(remaining).toString());
    if(remaining == 0) {
      // trailers up to the empty line
      while((line = readLine()) != null && line.length() > 0) {
        logger.debug(new StringBuffer("Chunk trailer: ").append(line).toString());
      }
      // Once eof is set, later reads return -1 without touching the stream.
      eof = true;
      return false;
    }
    return true;
  }

  private String readLine() throws IOException {
    StringBuffer sb = new StringBuffer();
    int b;
    while((b = in.read()) != -1) {
      // LF ends the line, and a CR is dropped wherever it appears; each byte becomes one char.
      if(b == BasicRules.LF) { return sb.toString(); }
      if(b != BasicRules.CR) { sb.append((char) b); }
    }
    // null means the stream ended before any byte; a last line without LF is still returned.
    return sb.length() == 0 ? null : sb.toString();
  }
}
