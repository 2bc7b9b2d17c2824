/*
 * Static helpers used across the adapter: reading and writing text files with the platform line
 * separator, loading templates, images and properties, building XML tags, escaping XML text, and
 * padding strings. loadTemplate and loadImage read class-path resources through getResourceStream,
 * in a loop that grows the buffer as it fills. Tag builders and encode2XML return strings, and
 * callers join them together.
 */
package com.cydetia.lawson.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;

public class Util {

	
	/**
	 * Not final; readFile, writeFile and LawsonXMLParser.toString use it as the line ending.
	 */
	public static String	NEWLINE			= System.getProperty("line.separator");
	public static final String BLANK		= "                                                                                                                                                                                                                  ";
	/**
	 * Indentation table: IDENT[n] is the text for depth n, growing two spaces per level.
	 */
	public static final String[] IDENT		= {
			  ""						
			, "  "
			, "    "
			, "      "
			, "        "
			, "          "
			, "            "
			, "              "
			, "                "
			, "                  "
			, "                    "
			, "                      "
			, "                        "
			, "                          "
			, "                            "
			, "                              "
			, "                                "
			, "                                  "
			, "                                    "
			, "                                      "
			, "                                        "
			, "                                          "
			, "                                            "
			, "                                              "
			, "                                                "
			, "                                                  "
			, "                                                    "
			, "                                                      "
	};
	
	/**
	 * Rewrites line endings. Content "a\r\nb" is written as "a", NEWLINE, "b", NEWLINE, so the
	 * output always ends with a separator. Bytes use the platform default charset.
	 */
	public static void	writeFile(final String fileName, final String content) throws IOException {
		FileOutputStream os	= new FileOutputStream(fileName);
		
		StringReader sr 		= new StringReader(content);
        BufferedReader br 		= new BufferedReader(sr);
        String line;
        while ((line = br.readLine()) != null) {
        	os.write(line.getBytes());
        	os.write(NEWLINE.getBytes());
		}
		
		
		os.close();
	}
	
	/**
	 * Each line is followed by NEWLINE, including the last line even when the file does not end
	 * with one.
	 */
	public static String	readFile(final String fileName) throws IOException {
		StringBuffer sb		= new StringBuffer();
		
		FileReader fr 		= new FileReader(fileName);
        BufferedReader br 	= new BufferedReader(fr);
        String line;
        while ((line = br.readLine()) != null) {
        	sb.append(line);
        	sb.append(NEWLINE);
		}
        
        fr.close();
		
		return sb.toString();
	}
	
	
	/**
	 * <p>
	 * Loads a template file from the resources
	 * </P>
	 * @param name
	 */
	public static String 		loadTemplate(String name) {
		
        // Reads up to len bytes per call into buffer at off, and doubles the buffer whenever the
        // next read could reach its end.
        int BUFFER_SIZE			= 2048;
		
		// A missing resource gives a null stream, so the first read throws and the method returns
		// null.
		final InputStream in	= getResourceStream(name);
		
		int off 				=0;// buffer offset
		int bRead 				=0;// number of bytes read per read call
		int len 				=1024;// number of bytes to read per read call
		
		byte[] buffer 			= new byte[BUFFER_SIZE];

		
		do {
			try {
				bRead 			= in.read(buffer, off, len);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Problem loading template '" + name + "'.");
				return null;

			}
			if (bRead != -1)
				off 			+= bRead;

			// For example, with 2048 bytes and len 1024, after the first full read off is 1024;
			// 1024+1024 >= 2048, so the buffer grows to 4096 before the next read.
			if (off + len >= BUFFER_SIZE)
			{
				BUFFER_SIZE 	+= BUFFER_SIZE;       
				byte[] temp 	= new byte[BUFFER_SIZE];

				System.arraycopy(buffer, 0, temp, 0, buffer.length);
				buffer 			= temp;
			}
		}
		while (bRead != -1);        
		
		// Only the off bytes actually read are decoded, using the platform default charset.
		return new String(buffer, 0, off);
	}
	
	
	/**
	 * The file is resolved as rootDir/fileName. When it is absent, a FileNotFoundException naming
	 * both is thrown; errors from closing the stream are ignored.
	 */
	public static Properties	loadProperties(String rootDir, String fileName) throws IOException {
		FileInputStream fis					= null;
		Properties info						= new Properties();
		File file							= new File(rootDir, fileName);
		
		if (!file.exists())
			throw new FileNotFoundException("File '" + fileName + "' not found in directory '" + rootDir + "'.");
		
		
		fis					= new FileInputStream(file);
		info.load(fis);
		
		try {
			if (fis != null)
		   		fis.close();
		} catch (IOException e) {/**/}
		
		
		return info;
	    
	}	
	
	/**
	 * Uses the same growing-buffer read as loadTemplate and hands the bytes to ImageIcon(byte[]),
	 * which decodes them through the AWT toolkit.
	 */
	public static ImageIcon 		loadImage(String name) {
        int BUFFER_SIZE			= 2048;
		
		final InputStream in	= getResourceStream(name);
		
		int off 				= 0;// buffer offset
		int bRead 				= 0;// number of bytes read per read call
		int len 				= 1024;// number of bytes to read per read call
		
		byte[] buffer 			= new byte[BUFFER_SIZE];

		
		do {
			try {
				bRead 			= in.read(buffer, off, len);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Problem loading image '" + name + "'.");
				return null;

			}
			off 				+= bRead;

			if (off + len >= BUFFER_SIZE)
			{
				BUFFER_SIZE 	+= BUFFER_SIZE;       
				byte[] temp 	= new byte[BUFFER_SIZE];

				System.arraycopy(buffer, 0, temp, 0, buffer.length);
				buffer 			= temp;
			}
		}
		while (bRead != -1);        
		
		ImageIcon ii  			= new ImageIcon(buffer);
		
	    
	    return ii;
	}
	
	
/**
 * Replaces xml sensitive characters. e.g: < > & etc.
 * @param value
 * @return An xml compatible value
 */
	public static String 		encode2XML(String value) { // escape xml	 
		// Only the five listed characters change; for example, a<b & "c" becomes a&lt;b &amp;
		// &quot;c&quot;. A null value throws NullPointerException on value.length().
		StringBuffer sb				= new StringBuffer(40);	
		
		for(int i=0; i < value.length(); i++) { // replace xml characters	
		     char c	= value.charAt(i); 	
		     switch(c) {                
		    case '<'	: sb.append("&lt;"); break;
                case '>' 	: sb.append("&gt;"); break;        
                case '&' 	: sb.append("&amp;"); break;        
                case '\''	: sb.append("&apos;"); break;        
                case '"' 	: sb.append("&quot;"); break;        
                default  	: sb.append(c);        
		    }	
		}

		return sb.toString();
	} 

	/**
	 * For example, getOpenTag("field") gives <field>, and getCloseTag("field") gives </field>.
	 */
	public static String 		getOpenTag(String tag) {
		return new StringBuffer().append('<').append(tag).append('>')
				.toString();
	}	
	
	public static String 		getCloseTag(String tag) {
		return new StringBuffer().append("</").append(tag).append('>').toString();
	}	
	/**
	 * For example, get1AttrOpenTag("token","name","T1") gives <token name="T1">.
	 */
	public static String 		get1AttrOpenTag(String tag, String name, String value) {
		HashMap map	= new HashMap();
		map.put(name, value);
		
		return getOpenTag(tag, map);		
	}	
	
	/**
	 * A null tag throws and null attrs gives a plain open tag. Names and values are inserted as
	 * given, in the map's iteration order.
	 */
	public static String 		getOpenTag(String tag, Map attrs) {
		if (tag == null)
			throw new IllegalArgumentException("Tag cannog be null.");
		
		if (attrs == null)
			return new StringBuffer().append('<').append(tag).append('>')
				.toString();
		
		StringBuffer sb				= new StringBuffer();
		sb.append('<'); sb.append(tag);
		
		for (Iterator i = attrs.entrySet().iterator(); i.hasNext();) {
			Map.Entry me 	= (Map.Entry)i.next();
			String name		= (String)me.getKey();
			String value	= (String)me.getValue();
			sb.append(' '); sb.append(name); sb.append("=\""); 
			sb.append(value); sb.append('"');
		}

		sb.append('>');

		return sb.toString();
	}
	
	/**
	 * The loop stops before len, so the result is len characters; e.g. pad("ab",'0',4)
	 * gives "ab00".
	 */
	public static String 		pad(String s, char c, int len) {	 
		// Null comes back as null, and a string already at or beyond len, or any string when len
		// is zero or negative, comes back unchanged.
		if (s == null)
			return s;
		
		if (s.length() >= len)
			return s;
		
		StringBuffer sb	= new StringBuffer();
		sb.append(s);
		for (int i = s.length(); i < len; i++) {
			sb.append(c);			
		}

		return sb.toString();
	}	
	
	private final static InputStream getResourceStream(final String name) {
		// Names are absolute paths starting with "/", looked up on this class's loader.
		InputStream is	= Util.class.getResourceAsStream(name);
		// Returns null when no resource matches the name, which the read loops in loadTemplate and
		// loadImage turn into a null result.
		return is;
	}
	
	private Util() {
		super();
		
	}

}
