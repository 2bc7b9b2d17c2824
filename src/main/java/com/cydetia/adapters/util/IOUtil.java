package com.cydetia.adapters.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Properties;

import javax.swing.ImageIcon;

/** Manipulate text files, properties, and resources. */
public class IOUtil
{
  /**
    Find out what the system property is for the line.separator.
  */
	private static String NEWLINE = System.getProperty("line.separator");


  /**
	  Write any text file.
		@param fileName    String
	  @param content    String
	*/
	public static void writeFile(String fileName, String content)
		throws IOException
	{
		// Rewrites the content line by line, so every line, the last included, ends with the
		// platform separator; the bytes use the platform default charset.
		FileOutputStream os = new FileOutputStream(fileName);
		StringReader sr = new StringReader(content);
		BufferedReader br = new BufferedReader(sr);

		String line;
		while((line=br.readLine()) != null)
		{
			os.write(line.getBytes());
			os.write(NEWLINE.getBytes());
		}
		os.close();
	}

  /**
	  Read any text file.
		@param fileName    String

		@return String
    File contents as text.
  */
  public static String readFile(String fileName)	throws IOException
  {
    StringBuffer sb = new StringBuffer();
    FileReader fr = new FileReader(fileName);
    BufferedReader br = new BufferedReader(fr);

    String line;
    while( (line = br.readLine()) != null )
    {
      sb.append(line);
      sb.append(NEWLINE);
    }
		// Not reached when reading throws, so the reader then stays open.
		fr.close();
    return sb.toString();    
  }


  /**
	  Load any text resource file.
		@param name    String

		@return String
    File contents as text.
  */
  public static String loadTextResource(String name)
	{
		StringBuffer sb = new StringBuffer();
    // A resource name without a leading '/' is resolved against the package of this class.
    InputStream in = getResourceStream(name);
    BufferedReader br = null;
    
    try
    {
      // A missing resource gives a null stream, which fails here and makes the method print the
      // error and return null.
      br = new BufferedReader(new InputStreamReader(in));
      String line;
      while( (line = br.readLine()) != null )
      {
        sb.append(line);
        sb.append(NEWLINE);
      }
    }catch(Exception e)
    {
      e.printStackTrace();
      System.out.println(new StringBuffer("Problem loading text resource '")
        .append(name)
        .append("'.")
        .toString());
      return null;
    }
    return sb.toString();
  }
    
  /**
	  Load a schema resource file, leaving out the lines that contain
	  the xsd:schema element.
  
		@param name    String

		@return String
    File contents as text.
  */
  public static String loadSchemaResource(String name)
	{
		StringBuffer sb = new StringBuffer();
    InputStream in = getResourceStream(name);
    BufferedReader br = null;
    
    try
    {
      br = new BufferedReader(new InputStreamReader(in));
      String line;
      while( (line = br.readLine()) != null )
      {
        // Leaves out every line containing "xsd:schema", the opening and closing tags included, so
        // the result can be embedded in another schema.
        if(line.indexOf("xsd:schema")!= -1)
          continue;
        sb.append(line);
        sb.append(NEWLINE);
      }
    }catch(Exception e)
    {
      e.printStackTrace();
      System.out.println(new StringBuffer("Problem loading text resource '")
        .append(name)
        .append("'.")
        .toString());
      return null;
    }
    return sb.toString();
  }

  /**
	  Load a properties file.
		@param rootDir    String
	  @param fileName    String
		@return Properties
	*/
	public static Properties loadProperties(String rootDir, String fileName)
		throws IOException
	{
		FileInputStream fis = null;
		Properties info = new Properties();

		// Load the properties file
		File file = new File(rootDir, fileName);

		// A missing file is reported as FileNotFoundException naming both the file and the
		// directory.
		if( file.exists() )
		{
			fis = new FileInputStream(file);
			// When load throws, the stream is never closed.
			info.load(fis);
			try
			{
				if( fis != null )
					fis.close();

			}catch(IOException e){}
		}
		else
		{
			throw new FileNotFoundException(
				new StringBuffer("File '")
				.append(fileName)
				.append("' not found in directory '")
				.append(rootDir).append("'.").toString());
		}
		return info;
	}

  /**
	  Load any image resource file.
		@param name    String

		@return ImageIcon
    Bitmap image of the resource.
  */
  public static ImageIcon loadImageResource(String name)
	{
    int BUFFER_SIZE = 2048;
		InputStream in = getResourceStream(name);
		int off=0;
    int bRead=0;
    // Reads at most 1024 bytes at a time; the buffer doubles whenever fewer than 1024 bytes of
    // room are left.
    int len=1024;
    byte [] buffer = new byte [BUFFER_SIZE];
    do
		{
      try
      {
        bRead = in.read(buffer, off, len);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        System.out.println(new StringBuffer("Problem loading image resource '")
          .append(name)
          .append("'.")
          .toString());
        return null;        
      }
      // The final read returns -1, which takes one from off after the data has been read.
      off += bRead;
			// E.g. with 2048 bytes, off 1100 plus 1024 is 2124 or more, so the buffer grows to
			// 4096 before the next read.
			if( off+len >= BUFFER_SIZE )
			{
				BUFFER_SIZE += BUFFER_SIZE;
        byte [] temp = new byte [BUFFER_SIZE];
				System.arraycopy(buffer, 0, temp, 0, off);
				buffer=temp;
			}
    } while( bRead != -1 );
		// The buffer is passed whole, trailing unused bytes included.
		return new ImageIcon(buffer);
  }

  /**
    This method is necessary for passing into specific filters
    associated with IW rpcTest or input schema validation.
  */
  public static FilenameFilter createFilenameFilter(String fileType)
	{
    return new CustomFilenameFilter(fileType);
  }

  /** 
    Open a resource stream through this class.
  */
  private final static InputStream 
    getResourceStream(String name)
  {
    return IOUtil.class.getResourceAsStream(name);		
  }

  private IOUtil(){}

private static class CustomFilenameFilter 
  implements FilenameFilter
{

  /**
    Holds the file type to accept.
  */
  private String fileType;

  /**
	  Filter usage scenerio
		@param dir File

		@param file String

		@return boolean
	*/
  public boolean accept(File dir, String file)
  {
    String extension = getExtension(file);

    // Extensions are lower-cased before comparison but fileType is not, so a filter built from
    // ".XML" matches nothing.
    if( extension != null && extension.equals(fileType))
    {
      return true;
    }


    return false;
  }

  /**
    Obtain the extension portion of a file extension.
		@param filename   String
	  @return String
	*/
  public String getExtension(String filename)
  {
    int i = filename.lastIndexOf('.');
    // A leading dot, as in ".profile", and a trailing dot both count as no extension.
    if( i>0 &&  i < filename.length()-1 )
    {
      return filename.substring(i+1).toLowerCase();
    };
    return null;
  }

  public CustomFilenameFilter(String fileType)
  {
    // Strips the first character whenever the type contains a dot anywhere, so ".xml" becomes
    // "xml" but "a.b" becomes ".b".
    if( fileType.indexOf('.') != -1 )
	    this.fileType = fileType.substring(1); // just remove the '.'
		else
			this.fileType = fileType;
  }
}
}
