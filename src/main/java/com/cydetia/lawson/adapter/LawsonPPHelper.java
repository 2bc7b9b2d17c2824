/*
 * Converts a fixed-width record file into XML. processFile reads the first line as a control line
 * that opens the productLine and token elements. It then gathers the following lines as a layout
 * description up to a line ending in %%, and concatenates the rest into one data string. The
 * layout becomes an ordered list of TokenField and TokenGroup objects in fields, and parseData
 * walks that list, cutting each item's width from the data at a running offset.
 */
package com.cydetia.lawson.adapter;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.LawsonConstants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class LawsonPPHelper {
	private ILogger logger;
	private List fields;
	
	private StringBuffer sbXML;
	
	public static void main(String[] args) throws IOException {
		
		String fileName = "d:/xfoc/components/adapters/iwlawson/test/data/inbound/UE_070902173340_PA52_INQUIRY.lawson";
		String NEWLINE = System.getProperty("line.separator");

		StringBuffer sb = new StringBuffer();
		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
			sb.append(NEWLINE);
		}
		fr.close();

		ILogger logger = new LoggerImpl();
		LawsonPPHelper pp = new LawsonPPHelper(logger, sb.toString());
		System.out.println(pp.getXML());
	}
	
	public String getXML() {
		return sbXML.toString();
	}

	private final void processFile(String data) {
		// The first line is the control line, later lines are concatenated, and a %% line flushes
		// the concatenation as layout text.
		final int ST_CONTROL = 1;
		final int ST_METADATA = 2;
		final int ST_CONCAT = 4;
		
		int state = ST_CONTROL;
		BufferedReader br = new BufferedReader(new StringReader(data));
		StringBuffer sb = new StringBuffer();
		try {
			String line;
			while ((line = br.readLine()) != null) {
				// This check runs before the switch, so the marker line itself is never appended;
				// each %% line parses the text gathered since the previous flush as layout.
				if (line.endsWith("%%")) {
					state = ST_METADATA;
				}

				switch (state) {
					case ST_CONTROL :
						parseControl(line);
						state = ST_CONCAT;
					break;
					case ST_METADATA :
						parseMetadata(sb.toString());
						sb.setLength(0);
						state = ST_CONCAT;
					break;
					case ST_CONCAT :
						// The last character of each line is dropped, so a line of length n
						// contributes n-1 characters.
						sb.append(line.substring(0, line.length() - 1));
					break;
				}  //-- switch --//
			}
			
			// Whatever follows the last %% line is the data string.
			parseData(sb.toString());
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closes the two elements opened by parseControl and then the root element.
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[2]);
		sbXML.append("</").append("token").append('>');
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[1]);
		sbXML.append("</").append("productLine").append('>');
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append("</iwaylawson>");
	}

	/**
	 * Needs at least four commas: the first field after the first comma, trimmed, names
	 * productLine; the next untrimmed field names token; the next trimmed field is fc; everything
	 * after the fourth comma is phase. Example: A, PROD ,TK, F ,P1 gives PROD, TK, F and P1.
	 */
	private final void parseControl(String line) {
		int idx1 = line.indexOf(',') + 1;
		int idx2 = line.indexOf(',', idx1);
		sbXML.append("<iwaylawson>");
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[1]);
		sbXML.append('<').append("productLine");
		sbXML.append(" name=\"").append(escapeXml(line.substring(idx1, idx2++).trim())).append("\">");
		idx1 = idx2;
		idx2 = line.indexOf(',', idx1);
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[2]);
		sbXML.append('<').append("token");
		sbXML.append(" name=\"").append(escapeXml(line.substring(idx1, idx2++)));
		idx1 = idx2;
		idx2 = line.indexOf(',', idx1);
		sbXML.append("\" fc=\"").append(escapeXml(line.substring(idx1, idx2++).trim())).append("\" phase=\"").append(escapeXml(line.substring(idx2)));
		sbXML.append("\">");
	}

	private static String escapeXml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&' : sb.append("&amp;"); break;
				case '<' : sb.append("&lt;"); break;
				case '>' : sb.append("&gt;"); break;
				case '"' : sb.append("&quot;"); break;
				case '\'' : sb.append("&apos;"); break;
				default : sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Layout entries end with $, and text after the final $ is ignored. SEGMENT opens a group,
	 * ENDSEG appends it to fields, and other entries become fields at top level or in the open
	 * group, in layout order.
	 */
	private final void parseMetadata(String line) {
		boolean inGroup = false;
		TokenGroup group = null;
		
		StringBuffer sb = new StringBuffer(20);
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			switch (c) {
				case '$':
					String metaString = sb.toString();
					sb.setLength(0);
					if (metaString.startsWith("SEGMENT")) {
						inGroup = true;
						group = new TokenGroup(logger, metaString);
					} else if (metaString.startsWith("ENDSEG")) {
						inGroup = false;
						fields.add(group);
						group = null;
					} else if (!inGroup) {
						fields.add(new TokenField(logger, metaString));
					} else {
						group.addField(new TokenField(logger, metaString));
					}
				break;
				default :
					sb.append(c);
			}  //-- switch --//
		}  //-- for --//
	}

	/**
	 * The offset grows by each item's length, so items must lie back to back in layout order with
	 * no separators.
	 */
	private final void parseData(String line) {
		int offset = 0;
		ListIterator i = fields.listIterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof TokenField) {
				TokenField field = (TokenField)o;
				field.setValue(line, offset);

				sbXML.append(LawsonConstants.NEWLINE);
				sbXML.append(LawsonConstants.IDENT[3]);
				sbXML.append(field.toXML());
				offset += field.getLength();
			} else {
				TokenGroup group = (TokenGroup)o;
				group.setValue(line, offset);

				sbXML.append(LawsonConstants.NEWLINE);
				sbXML.append(LawsonConstants.IDENT[3]);
				sbXML.append(group.toXML());
				offset += group.getLength();
			}
		}
	}
	
	public LawsonPPHelper(ILogger logger, String data) {
		this.logger = logger;
		try {
			Class.forName("com.cydetia.lawson.Existence").newInstance();
		} catch (Exception cnfe) {
			throw new IllegalArgumentException(
					"Can't load Lawson Adapter. Please, check log.");
		}

		sbXML = new StringBuffer(data.length() * 2);
		// fields must exist before processFile because parseMetadata appends to it.
		fields = new LinkedList();
		processFile(data);
	}





	private static class TokenGroup {
		private String name;
		private String id;
		private String actual;
		private int occurs;
		
		private List fields;
		private int fieldsLen;
		
		private String line;
		private int offset;
		
		private ILogger logger;
		
		/**
		 * Takes the first three comma-terminated pieces as name, id and actual; occurs is actual
		 * without its first character, so SEGMENT,GRP,N3, gives id GRP and occurs 3.
		 */
		private final void parseGroup(String line) {
			StringBuffer sb = new StringBuffer(20);
			
			int commaCounter = 0;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				switch (c) {
					case ',':
						if (++commaCounter == 1) {
							name = sb.toString();
						}
						if (commaCounter == 2) {
							id = sb.toString();
						}
						if (commaCounter == 3) {
							actual = sb.toString();
						}
						sb.setLength(0);
					break;
					default :
						sb.append(c);
				}  //-- switch --//
			}  //-- for --//
			
			occurs = Integer.parseInt(actual.substring(1));
		}

		public int getLength() {
			// Width is the sum of the field widths times occurs.
			return fieldsLen * occurs;
		}

		public void addField(TokenField field) {
			fieldsLen += field.getLength();
			fields.add(field);
		}
		
		public void setValue(String line, int offset) {
			this.line = line;
			this.offset = offset;
		}
			
		/**
		 * Each occurrence rereads the same TokenField objects at an advancing offset, and the
		 * stored offset itself moves, so setValue must be called again before another toXML.
		 */
		public String toXML() {
			StringBuffer sb = new StringBuffer();
			for (int oc = 1; oc <= occurs; oc++) {
				logger.debug(
					new StringBuffer("Parsing group '").append(id)
					.append("' occurrance ").append(oc).append('.').toString());
				if (oc > 1) {
					sb.append(LawsonConstants.NEWLINE);
					sb.append(LawsonConstants.IDENT[3]);
				}
				sb.append('<').append(id).append('>');
				ListIterator i = fields.listIterator();
				while (i.hasNext()) {
					TokenField field = (TokenField)i.next();
					field.setValue(line, offset);
	
					sb.append(LawsonConstants.NEWLINE);
					sb.append(LawsonConstants.IDENT[4]);
					sb.append(field.toXML());
	
					offset += field.getLength();
				}
				sb.append(LawsonConstants.NEWLINE);
				sb.append(LawsonConstants.IDENT[3]);
				sb.append("</").append(id).append('>');
			}
			return sb.toString();
		}
		
		TokenGroup(ILogger logger, String line) {
			this.logger = logger;
			parseGroup(line);
			fields = new LinkedList();
		}
	}







	private static class TokenField {
		private String name;
		private String id;
		private String actual;
		private int len;
		private int dec;
		private String value;

		private ILogger logger;

		private final void parseField(String line) {
			StringBuffer sb = new StringBuffer(20);
			
			int commaCounter = 0;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				switch (c) {
					case ',':
						if (++commaCounter == 1) {
							name = sb.toString();
						}
						if (commaCounter == 2) {
							id = sb.toString();
						}
						if (commaCounter == 3) {
							actual = sb.toString();
						}
						sb.setLength(0);
					break;
					default :
						sb.append(c);
				}  //-- switch --//
			}  //-- for --//
		}

		/**
		 * Without a dot, the width is actual minus its first character: N8 gives len 8 and dec
		 * stays -1. With a dot, the width is one less than the number before it: N10.2 gives len 9
		 * and dec 2.
		 */
		private final void parseActual() {
			int idxDec = actual.indexOf('.');
			if (idxDec == -1) {
				len = Integer.valueOf(actual.substring(1)).intValue();
				return;
			}
			len = Integer.valueOf(actual.substring(1, idxDec)).intValue() - 1;
			dec = Integer.valueOf(actual.substring(idxDec + 1)).intValue();
		}
		
		public void setValue(String line, int offset) {
			logger.debug(new StringBuffer("Parsing field '").append(name).append("'.").toString());
			// dec of -1 or 0 takes len characters unchanged.
			if (dec <= 0) {
				this.value = line.substring(offset, offset + len);
			} else {
				logger.debug(
					new StringBuffer("field '").append(name)
					.append("' has len ").append(len)
					.append(" and dec ").append(dec)
					.append('.').toString());
				
				// A dot is inserted before the last dec characters, so with len 9 and dec 2,
				// 000012345 becomes 0000123.45.
				this.value = line.substring(offset, offset + (len - dec));
				this.value += '.';
				this.value += line.substring(offset + (len - dec), offset + len);
			}

		}

		public int getLength() {
			return len;
		}
		
		/**
		 * Values that trim to empty give a self-closing element; otherwise the trimmed, escaped
		 * value is wrapped in an element named by name.
		 */
		public String toXML() {
			String tagValue = value.trim();
			StringBuffer sb = new StringBuffer();
			if (tagValue.length() > 0) {
				sb.append('<').append(name).append('>');
				sb.append(escapeXml(tagValue));
				sb.append("</").append(name).append('>');
			} else {
				sb.append('<').append(name).append("/>");
			}
			return sb.toString();
		}

		TokenField(ILogger logger,String line) {
			// Defaults come first so that an actual without a dot leaves dec at -1.
			initDefaults();
			this.logger = logger;
			parseField(line);
			parseActual();
		}

		private final void initDefaults() {
			len = -1;
			dec = -1;
			value = "";
		}
	}

}
