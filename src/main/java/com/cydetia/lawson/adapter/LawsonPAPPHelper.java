/*
 * Converts comma-separated text, whose first line names the columns, into nested XML. The
 * constructor splits every line with parseLine, keeping the first line as headers and the rest as
 * rows. buildXML then walks each row column by column, opening and closing record and detail
 * elements as the first character of the header names changes between H, R and D. All output
 * accumulates in sbXML, so getXML only returns what the constructor already built.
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

/**
 * Class LawsonPAPPHelper.
 * 
 */
public class LawsonPAPPHelper {

	private static final char HEADER = 'H';
	private static final char RECORD = 'R';
	private static final char DETAIL = 'D';
	
	private ILogger logger;

	private StringBuffer sbXML;
	
	/**
	 * Manual runner: reads a local file line by line, rejoins the lines with the platform
	 * separator and prints the resulting XML.
	 */
	public static void main(String[] args) throws IOException {
		
		String fileName = "d:/iwaylawson/build/bin/IWAYBD.20021114170024";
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
		LawsonPAPPHelper pp = new LawsonPAPPHelper(logger, sb.toString());
		System.out.println(pp.getXML());
	}
	
	public String getXML() {
		return sbXML.toString();
	}

	private final void processFile(String data) {
		BufferedReader br = new BufferedReader(new StringReader(data));
		String[] headers = null;
		List recordList = new LinkedList();
		try {
			int lineCounter = 1;
			String line;
			while ((line = br.readLine()) != null) {
				// Only the first line becomes headers; on empty input headers stays null and no
				// rows exist.
				if (lineCounter <= 1) {
					headers = parseLine(line);
				} else {
					recordList.add(parseLine(line));
				}
				lineCounter++;
			}

			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		buildXML(headers, recordList);
	}

	/**
	 * Double quotes toggle quoting and are dropped, while commas inside quotes are kept as text;
	 * for example, the line "a,b",c gives the tokens a,b and c.
	 */
	private final String[] parseLine(String line) {
		boolean inQuotes = false;
		List tokenList = new LinkedList();
		StringBuffer sb = new StringBuffer(40);;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			switch (c) {
				case '\"' :
					inQuotes = !inQuotes;
					break;
				case ',' :
					if (inQuotes) {
						sb.append(c);
					} else {
						tokenList.add(sb.toString());
						sb.setLength(0);
					}
				break;
				default :
					sb.append(c);
			}  //-- switch --//
		}  //-- for --//
		// The text after the last unquoted comma is always added, so n separators yield n+1 tokens
		// and an empty line yields one empty token.
		tokenList.add(sb.toString());
		String[] tokens = new String[tokenList.size()];
		tokens = (String[])tokenList.toArray(tokens);
		return tokens;
	}

	/**
	 * The first character of each header picks its level, and substring(2) drops that character
	 * plus one separator, so R_Name becomes the element Name.
	 */
	private final void buildXML(String[] headers, List recordList) {
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append("<iwaylawson>");
		String detailField = "";
		String pDetailField = "";
		String timeStamp = "";

		int recordCount = 0;
		boolean recordOpen = false;
		boolean detailOpen = false;
		int ident = 1;
		ListIterator i = recordList.listIterator();
		while (i.hasNext()) {
			String[] records = (String[]) i.next();
			recordCount++;
			char c;
			// pc holds the previous column's prefix and resets for each row, so when a later row
			// starts with an H column the previous row's record and detail are closed.
			char pc = (char)0;
			for (int j = 0; j < headers.length; j++) {
				c = headers[j].charAt(0);
				//overwrite ident
				switch (c) {
					case RECORD :
						// record opens only on an H-to-R change, so consecutive R columns share
						// one record.
						if (pc == HEADER) { 
							addOpenTag(3, "record");
							recordOpen = true;
							ident = 4;
						}
						break;
					case DETAIL : 
						if (pc == RECORD) {
							addOpenTag(4, "detail");
							detailOpen = true;
							ident = 5;
						}
						break;
					case HEADER :
						ident = 1;
						if (recordCount > 1 && pc != HEADER) {
							if (detailOpen) addCloseTag(4, "detail");
							if (recordOpen) addCloseTag(3, "record");
							detailOpen = recordOpen = false;
						}
						// For rows after the first, H columns are skipped entirely, so
						// productLine, token and timestamp come from the first row only, while
						// each row gets its own record.
						if (recordCount > 1) {
							pc = c;
							continue;
						}
						break;
				}  //-- switch --//
				
				pc = c;
				
				// The value is only stored here and is written as timestamp when H_ProgramCode is
				// reached, so this column must come earlier in the header line to appear.
				if (headers[j].equalsIgnoreCase("H_ExtractDateTime")) {
					timeStamp = records[j].trim();
				} else if (headers[j].equalsIgnoreCase("H_ProductLine")) {
					addOpenTag(1, "productLine", records[j]);
				} else if (headers[j].equalsIgnoreCase("H_ProgramCode")) {
					addOpenTag(2, "token", records[j]);
					addTag(3, "timestamp", timeStamp);
				} else {
					// Empty tokens produce no element; whitespace-only tokens still produce an
					// empty element because trimming happens in addTag.
					if (records[j].length() > 0) {
						addTag(ident, headers[j].substring(2), records[j]);
					}
				}
			}  //-- for --//
		}
		// Only what was opened is closed; without rows productLine and token were never opened.
		if (detailOpen) addCloseTag(4, "detail");
		if (recordOpen) addCloseTag(3, "record");
		if (recordCount > 0) {
			addCloseTag(2, "token");
			addCloseTag(1, "productLine");
		}
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append("</iwaylawson>");
	}

	private final void addOpenTag(int ident, String tag, String nameAttrValue) {
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[ident]);
		sbXML.append("<").append(tag);
		sbXML.append(" name=\"").append(escapeXml(nameAttrValue)).append("\" >");
	}

	private final void addOpenTag(int ident, String tag) {
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[ident]);
		sbXML.append('<').append(tag).append('>');
	}

	private final void addCloseTag(int ident, String tag) {
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[ident]);
		sbXML.append("</").append(tag).append('>');
	}

	private final void addTag(int ident, String tag, String value) {
		sbXML.append(LawsonConstants.NEWLINE);
		sbXML.append(LawsonConstants.IDENT[ident]);
		sbXML.append('<').append(tag).append('>');
		sbXML.append(escapeXml(value.trim()));
		sbXML.append("</").append(tag).append('>');
	}

	/**
	 * Replaces the five XML special characters with entity references and passes everything else
	 * through.
	 */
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
	
	public LawsonPAPPHelper(ILogger logger, String data) {
		this.logger = logger;
		try {
			// Instantiating this class acts as a load check, and any failure aborts construction.
			Class.forName("com.cydetia.lawson.Existence").newInstance();
		} catch (Exception cnfe) {
			throw new IllegalArgumentException(
					"Can't load Lawson Adapter. Please, check log.");
		}

		// Parsing runs inside the constructor, so the object is complete once built.
		sbXML = new StringBuffer(data.length() * 2);
		processFile(data);
	}

}
