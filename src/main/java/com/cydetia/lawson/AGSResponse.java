/*
 * Parses a comma-separated text reply one character at a time and renders the result as XML
 * fragments. The constructor stores the logger, the text and the caller's map, then parses at
 * once. Field lines write values back into that map, but only for keys it already holds; the first
 * message line fills field, status and text. toXML then builds one of two forms: an error form
 * holding only the text when status is empty, or a form listing every map entry followed by field,
 * status and text. Every line is indented by the Util indent at level 4.
 */
package com.cydetia.lawson;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AGSResponse {
/**
 * Marker characters, matched anywhere outside quotes, that switch the parser into field-line or
 * message-line mode.
 */
private static final char LINE_FIELD = 'v';
private static final char LINE_MSG = 'e';
  private static final int ST_START = 1;
  private static final int ST_FIELD = 2;
  private static final int ST_MSG = 3;
private ILogger logger;
private int level;
private String data;
private Map fields;
private String name;
private String value;
private String status;
private String field;
private String text;
/**
 * Parses the AGS text response: field lines fill the known fields,
 * the message line sets field, status and text.
 */
private final void processAGSResponse() {
  // Null or one-character input leaves status empty, so toXML reports only this text.
  if (data == null) {
    text = "Received no data to process.";
    return;
  }
  int bufferLen = data.length();
  if (bufferLen < 2) {
      text = "Received not enough data (<2).";    
    return;
  }
  int tokCounter = 0;
  boolean inQuotes = false;
  int state = ST_START;
  int offset = 0;
  for (int pos = 0; pos < bufferLen; pos++) {
    char c = data.charAt(pos);
    switch (c) {
      // A marker also skips the character after it, so the first token starts two positions after
      // the marker; in "e A,0,OK," the field token starts at index 2.
      case LINE_FIELD: {
        if (inQuotes) {
          continue;
        }
        state = ST_FIELD;
        pos++;
        offset = pos + 1;
        continue;
      }
      case LINE_MSG: {
        if (inQuotes) {
          continue;
        }
        state = ST_MSG;
        pos++;
        offset = pos + 1;
        continue;
      }
      // Each unquoted comma closes the token that runs from offset up to the comma and gives it
      // the next number on the current line.
      case ',': {
        if (inQuotes) {
          continue;
        }
        tokCounter++;
        break;
      }
      // An opening quote moves offset past itself, and the closing quote ends the token there, so
      // the stored text holds neither quote.
      case '"': {
        inQuotes = !inQuotes;
        if (inQuotes) {
          offset = pos + 1;
          continue;
        }
        tokCounter++;
        break;
      }
      // A line break restarts token numbering, and a CR or LF right after it is skipped with it as
      // one pair; offset is set again by the next marker.
      case '\r':
      case '\n': {
        if (pos + 1 < bufferLen && ((data.charAt(pos + 1) == '\r') || (data.charAt(pos + 1) == '\n'))) {
          pos++;
        }
        tokCounter = 0;
        continue;
      }
      default: {
        continue;
      }
    }
    setToken(state, offset, pos, tokCounter);
    // Parsing stops after the third message token; for "e A,0,OK," field is "A", status is "0" and
    // text is "OK".
    if (state == ST_MSG && tokCounter == 3) {
      logger.info("Finish processing AGS response");
      return;
    }
    offset = pos + 1;
  }
}
/**
 * Method <code>setToken</code>
 * @param state a <code>int</code> value
 * @param offset a <code>int</code> value
 * @param pos a <code>int</code> value
 * @param tokCounter a <code>int</code> value
 */
private final void setToken(int state, int offset, int pos, int tokCounter) {
    // Only tokens 1 to 3 of a message line and tokens 1 and 2 of any other line are stored; later
    // tokens are ignored.
    if (state == ST_MSG) {
      switch (tokCounter) {
        case 1: {
          field = data.substring(offset, pos);
          break;
        }
        case 2: {
          status = data.substring(offset, pos);
          break;
        }
        case 3: {
          text = data.substring(offset, pos);
          if (logger.isInfoEnabled()) {
            logger.info(new StringBuffer("Field [").append(field).append("] status [")
                .append(status).append("], Msg [").append(text).append(']').toString());
          }
          break;
        }
      }
    } else {
      switch (tokCounter) {
        case 1: {
          name = data.substring(offset, pos);
          break;
        }
        case 2: {
          value = data.substring(offset, pos);
          // Names that are not already keys are dropped, so the caller's map decides which fields
          // appear in the XML, and matching entries are overwritten in place.
          if (fields.containsKey(name)) {
            if (logger.isDebugEnabled()) {
              logger.debug(new StringBuffer("Populating field [").append(name).append("] value [")
                  .append(value).append(']').toString());
            }
            fields.put(name, value);
          }
          break;
        }
      }
    }
}
/**
 * Method <code>toXML</code>
 * @return a <code>String</code> value
 */
String toXML() {
  // status defaults to "", so the error form is chosen when the reply was missing, was too short
  // or had an empty second message token.
  if (status.length() <= 0) {
    return buildErrorXML();
  }
  return buildMessageXML();
}
private final String buildErrorXML() {
  StringBuffer sb = new StringBuffer(512);
  sb.append(Util.NEWLINE);
  sb.append(Util.IDENT[level]);
  sb.append(Util.getOpenTag("text"));
  sb.append(text);
  sb.append(Util.getCloseTag("text"));
  return sb.toString();
}
/**
 * Method <code>buildMessageXML</code>
 * @return a <code>String</code> value
 */
private final String buildMessageXML() {
  StringBuffer sb = new StringBuffer(512);
  for (Iterator i = fields.entrySet().iterator(); i.hasNext();) {
    Map.Entry me = (Map.Entry) i.next();
    String name = (String) me.getKey();
    // The tag name keeps only the text before the first colon, so the key "LINE:2" gives the
    // element LINE.
    int idxColon = name.indexOf(':');
    if (idxColon != -1) {
      name = name.substring(0, idxColon);
    }
    String value = (String) me.getValue();
    sb.append(Util.NEWLINE);
    sb.append(Util.IDENT[level]);
    sb.append('<');
    sb.append(name);
    // Only non-empty values are XML-encoded between an open and a close tag; a null or empty value
    // becomes a self-closing tag.
    if (value != null && value.length() > 0) {
      sb.append('>');
      sb.append(Util.encode2XML(value));
      sb.append("</");
      sb.append(name);
      sb.append('>');
    } else {
      sb.append("/>");
    }
  }
  sb.append(Util.NEWLINE);
  sb.append(Util.IDENT[level]);
  sb.append(Util.getOpenTag("field"));
  sb.append(field);
  sb.append(Util.getCloseTag("field"));
  
  sb.append(Util.NEWLINE);
  sb.append(Util.IDENT[level]);
  sb.append(Util.getOpenTag("status"));
  sb.append(status);
  sb.append(Util.getCloseTag("status"));
  
  sb.append(Util.NEWLINE);
  sb.append(Util.IDENT[level]);
  sb.append(Util.getOpenTag("text"));
  sb.append(text);
  sb.append(Util.getCloseTag("text"));
  return sb.toString();
}
  /**
   * Reads a local file, parses it with an empty map and prints the XML, which then holds only
   * field, status and text.
   */
  public static void main(String[] argv) throws IOException {
    String xml = Util.readFile("d:/iwayLawson/build/bin/mmb.xml");
    AGSResponse ags = new AGSResponse(new LoggerImpl(), xml, new HashMap());
    System.out.println(ags.toXML());	
  }
/**
 * Empty-string defaults give the XML builders a value for field, status and text even when parsing
 * sets none of them; level 4 selects the indent for every emitted line.
 */
private final void initDefaults() {
	level = 4;
	name = "";
	status = "";
	field = "";
	text = "";
}
/**
 * Constructor <code>AGSResponse</code>
 * @param logger a <code>ILogger</code> value
 * @param data a <code>String</code> value
 * @param fields a <code>Map</code> value
 */
AGSResponse(ILogger logger, String data, Map fields) {
	// Defaults must be set before parsing, which then overwrites them.
	initDefaults();
  this.logger = logger;
  this.data = data;
  this.fields = fields;
  processAGSResponse();
}
}
