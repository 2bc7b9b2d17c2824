/*
 * Adapter that runs an AE container through a dispatcher and exposes the installed adapters as two
 * folder design nodes. The constructor loads defaults from system properties, and init records the
 * locale and the metadata. activate then parses the parameter map, builds the logger and chooses a
 * dispatcher class by OPT_TYPE. It starts that dispatcher, wraps it in an IWAFNode and builds the
 * service and event AdapterManagerNode children. parametersDescription describes the accepted
 * parameters as cached XML, and explore and lookup walk the children by location prefix. passivate
 * stops the dispatcher, and transactions and process throw.
 */
package com.melnero.af.client;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDispatcher;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.xa.XAResource;
import com.melnero.af.client.interactions.AddPortInteraction2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IWAFAdapter implements IAdapter
{

	// Supported dispatcher types.  REMOTE uses the SOAP dispatcher to
	// talk to an AE container on another host.  REPO hosts the AE
	// container locally on top of a repository.
	private static final int OPT_REMOTE = 1;
	private static final int OPT_REPO = 2;


	/**
	 * Passed to LoggerImpl.setLevel; starts at 4 and is replaced when a loglevel parameter is
	 * present.
	 */
	private int LOG_LEVEL;

	private boolean LOG_EXCEPTION;

	private boolean LOG_FILE;

	private Locale locale;

	private String strLogLevel;

	/**
	 * Root directory under which the config, repository and log paths are built.
	 */
	private String IWAY_HOME;

	private String IWAY_CONFIG;

	private ILogger logger;

	private IAdapterMetaData md;

	/**
	 * Null until activate runs; explore returns it as is, and lookup returns null in that case.
	 */
	private IDesignNode[] children;

	private Descriptor descriptor;

	private IDispatcher dispatcher;

	private IWAFNode iwafNode;


	/**
	 * Selects the dispatcher in activate; it starts as OPT_REPO and parseParameters sets
	 * OPT_REMOTE only when iwae.host is non-empty.
	 */
	private int OPT_TYPE;


	private int threads;

	private String host;

	private int port;

	/**
	 * Repository URL handed to the local dispatcher; parseParameters sets it to a file, MSSQL,
	 * Oracle or Tamino location.
	 */
	private String url;

	private String user;

	private String password;


	public void init(IConfig config) throws IllegalArgumentException
	{
		this.locale = config.getLocale();
		this.md = new AdapterMetaData();
	}


	public String parametersDescription()
	{
		// Built once and cached; later calls only serialise the same descriptor again.
		if(descriptor == null)
		{
			descriptor = new Descriptor();

			Option oFILE   = descriptor.addOption("Local - FILE Repository");
			Option oMSSQL  = descriptor.addOption("Local - MSSQL Repository");
			Option oORACLE = descriptor.addOption("Local - ORACLE Repository");
			Option oTAMINO = descriptor.addOption("Local - TAMINO Repository");
			Option or      = descriptor.addOption("Remote");

			Group g = null;
			Parameter p = null;

			// The parameter names in these groups are the keys parseParameters reads from the
			// activate map.
			g = oMSSQL.addGroup("MS SQL ");
			p = g.addParameter("host", "Host", "string");
			p = g.addParameter("port", "Port", "int");
			p = g.addParameter("mssql.db", "Database Name", "string");
			p = g.addParameter("user", "User", "string");
			p = g.addParameter("password", "Password", "passwd");
			p.setRequired(false);
			p.setRequired(false);

			g = oORACLE.addGroup("ORACLE");
			p = g.addParameter("host", "Host", "string");
			p = g.addParameter("port", "Port", "int");
			p = g.addParameter("oracle.sid", "SID", "string");
			p = g.addParameter("user", "User", "string");
			p = g.addParameter("password", "Password", "passwd");
			p.setRequired(false);
			p.setRequired(false);

			g = oTAMINO.addGroup("TAMINO");
			p = g.addParameter("tamino.url", "URL", "string");
			p = g.addParameter("user", "User", "string");
			p = g.addParameter("password", "Password", "passwd");
			p.setRequired(false);
			p.setRequired(false);

			// A single Group instance shared by all four local options, so the threads setting is
			// defined once.
			g = new Group("Advanced");
			p = g.addParameter("threads", "Threads", "int");
			p.setDefault("10");

			oFILE.add(g);
			oMSSQL.add(g);
			oORACLE.add(g);
			oTAMINO.add(g);

			// Remote option; its iwae.host key, when non-empty, switches activate to the remote
			// dispatcher.
			g = or.addGroup("Communications");
			p = g.addParameter("iwae.host", "Host", "string");
			p.setDefault("localhost");
			p = g.addParameter("iwae.port", "Port", "int");
			p.setDefault("9999");
			p = g.addParameter("user", "User", "string");
			p = g.addParameter("password", "Password", "passwd");
			p.setRequired(false);
			p.setRequired(false);

			g = or.addGroup("Advanced");
			p = g.addParameter("iwae.ibse", "IBSE Support", "boolean");
			p.setDefault("false");

			// One General group is added to all five options, so every option offers logfile and
			// loglevel.
			g = new Group("General");
			p = g.addParameter("logfile", "Log to file", "boolean");
			p.setDefault("true");
			p = g.addParameter("loglevel", "Log Level", "enum");
			p.setEnum("DEBUG,INFO,WARN,ERROR,FATAL");

			oFILE.add(g);
			oMSSQL.add(g);
			oORACLE.add(g);
			oTAMINO.add(g);
			or.add(g);
		}


		return descriptor.toXML();
	}


	public IAdapterMetaData getMetaData()
	{
		return md;
	}


	public void activate(Map parameters) throws IllegalStateException
	{
		// Must run first, because it builds the logger and resolves IWAY_CONFIG and the connection
		// fields used below.
		parseParameters(parameters);


		// Publish the installation directories as system properties
		System.setProperty("iway.home", IWAY_HOME);
		System.setProperty("iway.config", IWAY_CONFIG);

	
		// Build the parameters for the selected dispatcher type
		HashMap dparms = new HashMap();
		dparms.put("ilogger", logger);
		// Has no default branch; OPT_TYPE is only ever assigned OPT_REPO or OPT_REMOTE within this
		// class.
		switch(OPT_TYPE)
		{
			case OPT_REMOTE:
				// Loaded by reflection through instance(), which throws IllegalArgumentException
				// if the class cannot be loaded or is not an IDispatcher.
				dispatcher = instance("com.melnero.af.client.SOAPAEDispatcher");
				// The HTTP adapter wants an existing folder to explore; it serves none here.
				dparms.put("repository", System.getProperty("java.io.tmpdir"));
				dparms.put("host", host);
				dparms.put("port", String.valueOf(port));
				break;
			case OPT_REPO:
				dispatcher = instance("com.melnero.af.container.AEDispatcher");
				// The thread count is passed as text, so for example 10 becomes "10".
				dparms.put("threads", new String(new StringBuffer().append(threads).toString()));
				dparms.put("locale", locale);
				dparms.put("url", url);
				dparms.put("user", user);
				dparms.put("password", password);
				break;
		}


		// Started before IWAFNode is built and queried for the installed adapters below.
		dispatcher.start(dparms);

		iwafNode = new IWAFNode(dispatcher, logger);


		// retrieve the list(s) of installed adapters
		children = new IDesignNode[2];

		INode adaptersNode = iwafNode.getAvailableAdaptersInfo();

		// The design list is taken from a clone and the event list from the original tree, so the
		// two lists come from separate trees.
		INode clonedNode1 = adaptersNode.cloneTree();

		List designList = iwafNode.getAvailableAdaptersInfo("design", clonedNode1);

		List eventList = iwafNode.getAvailableAdaptersInfo("event", adaptersNode);

		// Index 0 is the service folder and index 1 the event folder, which fixes the order
		// explore returns.
		children[0] = new AdapterManagerNode(
			iwafNode, 
			designList, 
			AdapterManagerNode.TYPE_SERVICE, 
			this);

		children[1] = new AdapterManagerNode(
			iwafNode, 
			eventList, 
			AdapterManagerNode.TYPE_EVENT, 
			this);


		//populate the connector list
		for(int i = 0; i < children.length; i++)
			iwafNode.addLocation(children[i]);

		// The add-port interaction is built from the IWAFNode's logger and disposition info, so it
		// depends on the node created above.
		iwafNode.setAddPortInteraction2(
			new AddPortInteraction2(
				iwafNode.logger, 
				iwafNode.getDispositionInfo()));		
	}


	public void passivate()
	{
		// Stops the dispatcher started in activate; children and iwafNode are left in place.
		dispatcher.stop();
	}


	public void destroy()
	{
	}


	public IDesignNode[] explore()
	{
		return children;
	}


	/**
	 * An exact location match returns the node. A prefix match descends only when the path's last
	 * "/" lies at or past the end of the location. For example, "/Service Adapters/X" against
	 * "/Service Adapters" (length 17) has its last slash at 17, so the search descends. "/Service
	 * AdaptersX" has its last slash at 0 and is skipped. Calling children() on a folder triggers
	 * its lazy build.
	 */
	public IDesignNode lookup(String path)
	{
		IDesignNode[] BAs = explore();
		if(BAs == null)
			return null;

		for(int i = 0; i < BAs.length; i++)
		{
			IDesignNode component = BAs[i];
			String location = component.location();

			if(path.equals(location))
				return component;

			if(path.startsWith(location))
				if(path.lastIndexOf("/") >= location.length())
				{
					IDesignNode node = lookup(component.children(), path);
					if(node != null)
						return node;
				}
		}

		return null;
	}


	/**
	 * Perform a lookup on an array of design nodes.
	 *
	 * @param BAs the components to search.
	 * @param path the path to lookup.
	 * @return the component at the given path.
	 */
	private final IDesignNode lookup(IDesignNode[] BAs, String path)
	{
		// Applies the same matching rule one level deeper per recursive call, and returns null
		// when nothing matches.
		if(BAs == null)
			return null;

		for(int i = 0; i < BAs.length; i++)
		{
			IDesignNode component = BAs[i];
			String location = component.location();

			if(path.equals(location))
				return component;

			if(path.startsWith(location))
				if(path.lastIndexOf("/") >= location.length())
				{
					IDesignNode node = lookup(component.children(), path);
					if(node != null)
						return node;
				}
		}

		return null;
	}


	public ILocalTransaction getLocalTransaction() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("Local transaction not supported.");
	}


	public XAResource getXAResource() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("Global transaction not supported.");
	}


	public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException
	{
		throw new AdapterException("Container supports no processing.", AdapterException.SERVER);
	}


	private final File checkDirectory(String strDirectory)
	{
		// Returns a File only when the string names an existing directory; a null or non-directory
		// path gives null.
		if(strDirectory == null)
			return null;

		File directory = new File(strDirectory);

		if(!directory.isDirectory())
			return null;

		return directory;
	}


	private final void parseParameters(Map parameters)
	{
		String localIWAY_CONFIG = (String)parameters.get("iway.config");
		// If iway.config is absent, the value set by initDefaults or an earlier activate is kept.
		IWAY_CONFIG = (localIWAY_CONFIG != null) ? localIWAY_CONFIG : IWAY_CONFIG;

		String strLogFile = (String)parameters.get("logfile");
		if(strLogFile != null)
			LOG_FILE = strLogFile.equalsIgnoreCase("TRUE");

		strLogLevel = (String) parameters.get("loglevel");
		if(strLogLevel != null)
			LOG_LEVEL = LoggerImpl.parseLogLevel(strLogLevel);

		// Built here, after the log settings are read, so the thread and port warnings further
		// down have a logger.
		buildLogger();


		// default to the file repository of the configuration
		String configHome = new StringBuffer().append(IWAY_HOME)
			.append(File.separator).append("config")
			.append(File.separator).append(IWAY_CONFIG).toString();
		url = new StringBuffer("file://").append(configHome)
			.append(File.separator).append("repository.xml").toString();

		String rHost = (String)parameters.get("host");
		String rPort = (String)parameters.get("port");

		user = (String)parameters.get("user");
		password = (String)parameters.get("password");

		String db = (String)parameters.get("mssql.db");
		if(db != null && db.trim().length() > 0)
			url = new StringBuffer("jdbc:microsoft:sqlserver://")
				.append(rHost)
				.append(':')
				.append(rPort)
				.append(";Databasename=")
				.append(db)
				.toString();

		String sid = (String)parameters.get("oracle.sid");
		if(sid != null && sid.trim().length() > 0)
			url = new StringBuffer("jdbc:oracle:thin:@")
				.append(rHost)
				.append(':')
				.append(rPort)
				.append(':')
				.append(sid)
				.toString();

		String turl = (String)parameters.get("tamino.url");
		if(turl != null && turl.trim().length() > 0)
			url = turl;


		String strThreads = (String) parameters.get("threads");
		if(strThreads != null)
			try
			{
				// Unboxed into the int field; text that is not a number falls back to 10 with a
				// warning, and an absent key keeps the current value.
				threads = Integer.valueOf(strThreads);
			}
			catch(NumberFormatException nfe)
			{
				threads = 10;
				logger.warn(
					new StringBuffer("Invalid thread parameter '")
					.append(strThreads)
					.append("' using default: 10")
					.toString());
			}

		// IWAE
		host = (String)parameters.get("iwae.host");
		// Remote mode is chosen only by a non-empty iwae.host. A missing iwae.port makes
		// Integer.valueOf(null) throw NumberFormatException, so the port falls back to 9999.
		if(host != null && host.length() > 0)
		{
			String strPort = (String) parameters.get("iwae.port");
			try
			{
				port = Integer.valueOf(strPort);
			}
			catch(NumberFormatException nfe)
			{
				port = 9999;
				logger.warn(
					new StringBuffer("Invalid port '")
					.append(strPort)
					.append("' using default: 9999")
					.toString());
			}

			OPT_TYPE = OPT_REMOTE;
		}
	}


	private final IDispatcher instance(String classname)
	{
		try
		{
			// newInstance needs an accessible no-argument constructor. Any Throwable, including a
			// failed cast, is printed and rethrown as IllegalArgumentException naming the class.
			Object o = Class.forName(classname).newInstance();
			return (IDispatcher)o;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			throw new IllegalArgumentException(
				new StringBuffer("Problem loading '")
				.append(classname)
				.append("'.")
				.toString());
		}
	}


	private final void buildLogger()
	{
		if(LOG_FILE)
		{
			// With file logging on, the log goes to IWAY_HOME/config/IWAY_CONFIG/log/iwaf.log, and
			// the directory is created if missing.
			String logDir = new StringBuffer().append(IWAY_HOME)
				.append(File.separator).append("config")
				.append(File.separator).append(IWAY_CONFIG)
				.append(File.separator).append("log").toString();

			File fLogDir = new File(logDir);
			if(!fLogDir.exists() && !fLogDir.mkdirs())
				throw new IllegalArgumentException(
					new StringBuffer("Problem creating directory '")
					.append(logDir)
					.append("'.")
					.toString());

			// one logfile
			File logFile = new File(fLogDir, "iwaf.log");

			try
			{
				// FileOutputStream without append truncates any existing iwaf.log each time the
				// logger is built; the PrintWriter flushes automatically on println.
				logger = new LoggerImpl(
					new PrintWriter(new FileOutputStream(logFile), true));
			}
			catch(FileNotFoundException fnfe)
			{
				fnfe.printStackTrace();
				throw new IllegalStateException(
					new StringBuffer("Unable to create logfile: ")
					.append(fnfe.getMessage())
					.toString());
			}
		}
		else // output the log to System.out
		{
				logger = new LoggerImpl(
					new PrintWriter(System.out, true));
		}


		((LoggerImpl)logger).setLevel(LOG_LEVEL);
		((LoggerImpl)logger).setPrintException(LOG_EXCEPTION);
	}


	private final void initDefaults()
	{
		LOG_LEVEL = 4;

		LOG_EXCEPTION = true;

		LOG_FILE = false;

		strLogLevel = "DEBUG";

		// Without an iway.home property, this is user.dir plus "/.."; for example "/opt/iway/bin"
		// gives "/opt/iway/bin/..".
		IWAY_HOME = System.getProperty("iway.home", 
			new StringBuffer().append(System.getProperty("user.dir")).append(File.separator).append("..").toString());

		IWAY_CONFIG = System.getProperty("iway.config", "base");

		dispatcher = null;

		// Local repository mode is the default until parseParameters finds an iwae.host.
		OPT_TYPE = OPT_REPO;
	}


	public IWAFAdapter()
	{
		initDefaults();
	}
}
