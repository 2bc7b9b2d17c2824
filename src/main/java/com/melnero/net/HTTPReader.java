/*
 * Parses an HTTP message from a byte stream: the three space-separated parts of the start line,
 * then name/value header lines, then the body. read runs a byte-at-a-time state machine that fills
 * part1 to part3 and the headers map, and records Content-Length, the charset from Content-Type
 * and whether the transfer encoding is chunked. Those recorded values then drive readBody, which
 * runs right after the blank line or, when deferral was requested, waits for getBody.
 * getBodyStream instead hands the stream back for the caller to read. Carriage returns are dropped
 * everywhere.
 */
package com.melnero.net;

import com.cydetia.common.ILogger;
import com.melnero.util.EncodingMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class HTTPReader {
  /**
   * Parser states in order; ST_BODY is reached after the blank line that ends the headers.
   */
  private static final short ST_PART1 = 1;
  private static final short ST_PART2 = 2;
  private static final short ST_PART3 = 3;
  private static final short ST_HEADER_NAME = 4;
  private static final short ST_HEADER_VALUE = 5;
  private static final short ST_BODY = 6;

  private int state;
  private String part1;
  private String part2;
  private String part3;
  /**
   * Current capacity of buffer, which grows as the body is read.
   */
  private int BUFFER_SIZE;
  private byte[] buffer;
  /**
   * Stays -1 until a valid Content-Length header is seen; for a non-chunked message, 0 or less
   * means there is no body.
   */
  private int contentLength;
  private boolean chunked;
  /**
   * Java charset name used to decode the body; it defaults to BasicRules.US_ASCII.
   */
  private String contentEncoding;
  private String body;
  /**
   * Header names are stored lower-cased and values trimmed; a repeated header replaces the earlier
   * value.
   */
  private Map headers;
  private InputStream in;

  private ILogger logger;
  private boolean deferBodyRead;
  /**
   * Set once the body has been decoded, so the stream is read for the body at most once.
   */
  private boolean bodyRead;

  public void read() throws IOException {
    stateMachine();
  }

  public String getPart1() { return part1; }
  public String getPart2() { return part2; }
  public String getPart3() { return part3; }
  public Map getHeaders() { return headers; }
  public int getContenLength() { return contentLength; }
  /**
   * Reads and decodes the body on the first call when it was deferred; later calls return the
   * cached string.
   */
  public String getBody() throws IOException {
    if(bodyRead) { return body; }
    readBody();
    bodyRead = true;
    return body;
  }
  /**
   * Returns null once the body has been read into a string, since the stream is then consumed; a
   * chunked body is wrapped in ChunkedInputStream.
   */
  public InputStream getBodyStream() throws IOException {
    if(bodyRead) { return null; }
    if(chunked == false) { return in; }
    return new ChunkedInputStream(in, logger);
  }

  private final void stateMachine() throws IOException {
    StringBuffer sb = new StringBuffer();
    String name = null;
    String value = null;
    byte b;
    while((b = (byte) in.read()) != -1) {
      switch(b) {
        // Carriage returns never reach the buffer, so lines end on LF alone and CRLF and a bare LF
        // behave alike.
        case BasicRules.CR:
          continue;

        case BasicRules.LF:
          switch(state) {
            // A start line with only two parts ends here: part2 takes the rest, part3 stays null,
            // and the state skips straight to header names.
            case ST_PART2:
              part2 = sb.toString();
              sb.setLength(0);
              state += 2;
              continue; //optmize:  skip "default" line
            case ST_PART3:
              part3 = sb.toString();
              sb.setLength(0);
              ++state;
              continue; //optmize:  skip "default" line
            // An LF while a name is still being read, as on the blank line, moves to ST_BODY;
            // control then falls through to the body check below.
            case ST_HEADER_NAME:
              state += 2; //end of headers reached
              break;
            case ST_HEADER_VALUE:
              value = sb.toString();
              sb.setLength(0);
              // The value keeps the space after the colon until this trim; colons inside a value
              // are kept because only ST_HEADER_NAME reacts to them.
              headers.put(name, value.trim());
              logger.debug(new StringBuffer("Header: '").append(name).append("' value: '").append(value).append("'.").toString());
              state = ST_HEADER_NAME;
              if(name.equalsIgnoreCase("Content-Length")) {
                try {
                  // An unparsable length is only logged, and contentLength keeps its previous
                  // value.
                  contentLength = Integer.valueOf(value.trim()).intValue();
                  logger.debug(new StringBuffer("Content-Length header value is: ").append(contentLength).toString());
                } catch (NumberFormatException nfe) {
                  logger.error("Content-Length header has invalid number. ", nfe);
                }
              } else if(name.equalsIgnoreCase("Content-Type")) {
                // Everything after "charset=" is mapped from an IANA name to a Java name, so
                // "text/html; charset=UTF-8" looks up "UTF-8"; an unknown name falls back to
                // US_ASCII.
                int idxCharSet = value.indexOf("charset=");
                if(idxCharSet != -1) {
                  contentEncoding = EncodingMap.getIANA2JavaMapping(value.substring(idxCharSet + 8).trim());
                  if(contentEncoding == null) {
                    contentEncoding = BasicRules.US_ASCII;
                    logger.info(new StringBuffer("charset IANA '").append(value).append("' not found. Using US_ASCII").toString());
                  }
                  logger.debug(new StringBuffer("Java charset value is: ").append(contentEncoding).toString());
                }
              } else if(name.equalsIgnoreCase("transfer-encoding")) {
                // Only the exact trimmed value "chunked" switches to chunked decoding.
                if(value.trim().equals("chunked")) {
                  chunked = true;
                }
              }
              continue; //optmize:  skip "default" line
          }
          break;

        case BasicRules.SP:
          switch(state) {
            // Spaces split only the first two parts; in ST_PART3 and in header values they fall
            // through and are kept, so a reason phrase keeps its spaces.
            case ST_PART1:
              part1 = sb.toString();
              sb.setLength(0);
              ++state;
              continue; //optmize:  skip "default" line
            case ST_PART2:
              part2 = sb.toString();
              sb.setLength(0);
              ++state;
              continue; //optmize:  skip "default" line
          }
          break;

        case BasicRules.COLON:
          switch(state) {
            case ST_HEADER_NAME:
              // Names are lower-cased here, so the map keys are lower case whatever case the
              // message used.
              name = sb.toString().toLowerCase();
              sb.setLength(0);
              ++state;
              continue; //optmize:  skip "default" line
          }
          break;
      }
      // line feeds are never kept in the buffer
      if(b != BasicRules.LF) { sb.append((char) b); }
      // After the blank line, the body is read at once unless deferred, and the loop stops so that
      // no body bytes are parsed as header text.
      if(state == ST_BODY) {
        if(deferBodyRead == false) { readBody(); bodyRead = true; }
        break;
      }
      continue;
    }
    // Logs whatever was parsed, including when the stream ended before the headers were complete.
    logger.debug(new StringBuffer("part 1: '").append(part1).append("'.").toString());
    logger.debug(new StringBuffer("part 2: '").append(part2).append("'.").toString());
    logger.debug(new StringBuffer("part 3: '").append(part3).append("'.").toString());
    logger.debug(new StringBuffer("Body  : '").append(body).append("'.").toString());
  }

  private final void readBody() throws IOException {
    // A chunked body is read until ChunkedInputStream returns -1, and the buffer doubles each time
    // it fills, for example from 2048 to 4096 to 8192 bytes.
    if(chunked) {
      InputStream cin = new ChunkedInputStream(in, logger);
      int off = 0, bRead;
      while((bRead = cin.read(buffer, off, buffer.length - off)) != -1) {
        off += bRead;
        if(off == buffer.length) {
          BUFFER_SIZE = buffer.length * 2;
          byte[] temp = new byte[BUFFER_SIZE];
          System.arraycopy(buffer, 0, temp, 0, off);
          buffer = temp;
        }
      }
      body = new String(buffer, 0, off, contentEncoding);
      return;
    }
    // Without chunking, the length header is the only bound, so a missing or invalid one leaves
    // body as an empty string.
    if(contentLength <= 0) {
      logger.debug("There is no body to read.");
      return;
    }
    int off = 0, bRead = 0;
    do {
      if(off == buffer.length) {
        // Growth is capped at contentLength; for 5000 bytes the buffer goes from 2048 to 4096,
        // then to 5000.
        BUFFER_SIZE = (int) Math.min((long) buffer.length * 2, (long) contentLength);
        byte[] temp = new byte[BUFFER_SIZE];
        System.arraycopy(buffer, 0, temp, 0, off);
        buffer = temp;
      }
      // Reads no further than contentLength, so any bytes after the body stay in the stream.
      bRead = in.read(buffer, off, Math.min(buffer.length, contentLength) - off);
      // If the stream ends early, the bytes read so far become the body.
      if(bRead == -1) {
        break;
      }
      off += bRead;
    } while(bRead != -1 && off < contentLength);
    body = new String(buffer, 0, off, contentEncoding);
  }

  public static void main(String[] args) throws IOException {
    new FileInputStream("d:/xfoc/components/adapters/iwhttp/test/data/input/simple_response1.txt");
  }

  /**
   * Defaults: start-line state, a 2048-byte buffer, no length, the US_ASCII charset and an empty
   * body.
   */
  private final void initFields() {
    state = ST_PART1;
    BUFFER_SIZE = 2048;
    buffer = new byte[BUFFER_SIZE];
    contentLength = -1;
    contentEncoding = BasicRules.US_ASCII;
    body = "";
    headers = new HashMap(10);
  }

  //--------------------------------------------------------------------------
  public HTTPReader(ILogger lgr, InputStream input) {
    initFields();
    logger = lgr;
    in = input;
  }
  /**
   * When deferBodyRead is true, read stops after the headers and leaves the body in the stream for
   * getBody or getBodyStream.
   */
  public HTTPReader(ILogger lgr, InputStream input, boolean deferBodyRead) {
    initFields();
    logger = lgr;
    in = input;
    this.deferBodyRead = deferBodyRead;
  }
}
