package com.cydetia.adapters.util;

import com.cydetia.adapters.util.context.ContextImpl;
import com.cydetia.adapters.util.logger.LoggerDecorator;
import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.adapters.util.persistence.PersistenceImpl;
import com.cydetia.adapters.util.workmanager.WorkManagerImpl;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.IPersistence;
import com.cydetia.common.security.ISecurityManager;
import com.cydetia.common.work.IWorkManager;
import com.melnero.idom.XmlDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
  Support for JUnit config. 
*/
public class JUnitConfig implements IConfig
{

  private static String NEWLINE = System.getProperty("line.separator");


	private String prefix;
  private Map persMap;
	private PrintWriter pw;
  private IPersistence persistence;

	public void setPersistenceMap(Map persMap)
	{
		// The cast holds because initFields always creates a PersistenceImpl.
		this.persMap = persMap;
		((PersistenceImpl)persistence).setMap(persMap);
	}

	public void setLoggerWriter(PrintWriter pw)
	{
		this.pw = pw;
	}


 	/**
		Build an IContext.
		@param  map Map
		@return IContext
	*/
  public static IContext buildContext(Map map)
	{
    return new ContextImpl(map);
	}



  /**
		Build an XML document from a file.
		@param  file File
		@return IDocument
	*/
  public static IDocument buildDocument(File file)
	{
		try
		{
      InputStream is = new FileInputStream(file);
			// The input stream is handed to the document and not closed here.
			return new XmlDocument(is) ;
		}catch(Exception e)
		{
			throw new IllegalArgumentException(
				new StringBuffer("Problem building XML document. ")
				.append(e.getMessage())
				.toString());	
		}
	}


  
  /**
		Build an empty XML document.
		@return IDocument
	*/
  public static IDocument buildDocument()
	{
		return new XmlDocument() ;
	}


  /**
	  Attach a new node to an existing node.
		@param doc    IDocument

		@param node    INode

		@param name    String

		@param value    String

		@return INode
	*/
	public static INode	attachNewNode(IDocument doc,INode node,String name, String value)
	{
		INode newNode = doc.createNode(name);
		if(value != null)
			newNode.setValue(value);
	  node.setLastChildNode(newNode);
		return newNode;
	}


  /**
	  Attach a new node to an existing node.
		@param doc IDocument

		@param node INode

		@param name String

		@return INode
	*/
  public static INode	attachNewNode(IDocument doc,INode node,String name)
  {
		return attachNewNode(doc,node,name,null);
  }



  /**
	  Write any XML file.
		@param file File

		@param xml String


		@exception IOException
	*/
	public static void writeXMLString(File file, String xml)
		throws IOException
  {

		String type=null;

    if( xml == null )
      throw new IOException("XML String for writing is null.");

    FileOutputStream	os = null;

    try
    {
      StringReader sr = new StringReader(xml);
      BufferedReader br = new BufferedReader(sr);

      os = new FileOutputStream(file);

			// Writes UTF-8 regardless of the platform default, ending each line with the platform
			// separator.
			OutputStreamWriter fileWriter = new OutputStreamWriter(os, "UTF-8");

      String line;
      while((line = br.readLine()) != null)
      {
				fileWriter.write(line);
				fileWriter.write(NEWLINE);
      }
			fileWriter.flush();
			// Closing the writer also closes os; the close in finally is for when the writer was
			// never made or writing failed.
			fileWriter.close();
    }finally
    {
      if( os != null )
      	try
      	{
        	os.close();
      	}catch(IOException ioe ){}
    }
  }

  /**
	  Get the call stack from the throwable.

		@param t Throwable

		@return String
	*/
	public static String getCallStack(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}

  /**
	  Get the logger
		@return ILogger
	*/
	public static ILogger buildLogger(PrintWriter pw)
	{
		return new LoggerImpl(pw);
  }


  public Locale getLocale()
	{
		// Always US, whatever the platform locale.
		return Locale.US;
	}


	public IContainerServices getContainerServices()
	{
		// Each call builds new services, and each getWorkManager or getLogger call builds a new
		// instance; only persistence is shared.
		return new IContainerServices(){
			public final IWorkManager getWorkManager()
		  {
			  return new WorkManagerImpl(new LoggerImpl());
		  }

			public final IPersistence getPersistence()
			{
				return persistence;
			}

			public final ILogger getLogger()
			{
				// Reads pw and prefix when called, so setLoggerWriter affects loggers obtained
				// after it.
				return prefix!=null?
					new LoggerDecorator(new LoggerImpl(pw),prefix)
						:
					new LoggerImpl(pw);
			}

			public final ISecurityManager getSecurityManager()
			{
      	// No security manager is provided; callers get null.
      	return null;
			}
		};
	}

	private final void initFields()
	{
		persMap = new HashMap();
		pw = new PrintWriter(System.out,true);		
		persistence = new PersistenceImpl();
	}


	public JUnitConfig(String className)
	{
		// Fields must be set up before setPersistenceMap, which casts and uses persistence.
		initFields();
		prefix =className;
  }


  public JUnitConfig(String className , Map persMap)
  {
    this(className);
		setPersistenceMap(persMap);
  }
}
