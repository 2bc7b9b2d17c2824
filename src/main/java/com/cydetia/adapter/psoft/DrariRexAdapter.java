/*
 * Connects the integration container to a back-end application server and exposes it as a
 * browsable design tree and a request processor. The constructor creates one PSoftAdapter helper
 * that every call below shares. init must run first: it checks the container services, reads the
 * browsing style from a bundled config.xml and loads the API class. activate then logs in with the
 * server, port, user and password from a parameter map. After that, explore, lookup and children
 * build business-area nodes that share the helper, process sends request XML to it, and passivate
 * logs out and clears the active flag.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.IPersistence;
import com.cydetia.common.xa.XAResource;

import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DrariRexAdapter implements IAdapter,IDesignNode
{
	
	/**
	 * Path returned by location(); lookup answers a request for exactly this path with the adapter
	 * itself.
	 */
	private static String RootLocation="DrariRex";
	public  static String CIs          ="Component Interfaces";
	public  static String Messages     ="Messages";
	public  static String SimpleCIs    ="Component Interfaces(RPC)";
	
	/**
	 * Name and value of the description property that PSoftProps.properties writes at the head of
	 * its XML.
	 */
	public  static String IWAF_DESC_LABEL="iwaf.description";
	public  static String IWAF_DESC_VALUE="";
	
	/**
	 * Browsing styles read by getConfig; explore handles any value other than rpc or all the same
	 * way as schema.
	 */
	private static final String STYLE_RPC = "rpc";
	private static final String STYLE_SCHEMA ="schema";
	private static final String STYLE_ALL = "all";
	
	/**
	 * Returned by parametersDescription; the param names server, port, user and password are the
	 * keys that activate reads from its map.
	 */
	private  static final String descriptor =
		   "<descriptor xmlns=\"urn:schemas-melnero-com:dec2002:adapters:descriptor\">"
		  +"<option title=\"Application Server\">"
		  +"<group title=\"Logon\">"
		  +"<param name=\"server\"    label=\"Application Server\"  type=\"string\" required=\"true\" />"
		  +"<param name=\"port\"      label=\"Port\"                type=\"int\"    required=\"true\" default=\"9000\" />"
		  +"<param name=\"user\"      label=\"User\"                type=\"string\" required=\"true\" />"
		  +"<param name=\"password\"  label=\"Password\"            type=\"passwd\" required=\"true\"/>"
		  +"</group></option></descriptor>";


	public DrariRexAdapter() 
	{
		this.initDefaults();
	}
	
	/**
	 * Throws IllegalArgumentException if config, its services or the logger is null, but a missing
	 * persistence service is only logged. activate and parametersDescription both refuse to run
	 * until this sets init.
	 */
	public void init(IConfig config) throws IllegalArgumentException 
	{
		if (config == null) throw new IllegalArgumentException("config is null.");
		services = config.getContainerServices();
		if (services == null) throw new IllegalArgumentException("service is null.");
		
		logger = services.getLogger();
		if (logger == null) throw new IllegalArgumentException("logger is null.");
		
		persistence = services.getPersistence();
		if (persistence == null) logger.debug("Persistence service unavailable.");
	
		style=getConfig();

		// Forces the DrariRex API class to be loaded; must not be removed.
		Class c=cachedApiClass;
		// The class is kept in a static field, so later init calls on any instance skip the
		// lookup.
		if(c==null)
		{
			// The name is a JVM array descriptor, and asArray false makes loadClass return its
			// element type; a missing class surfaces as NoClassDefFoundError.
			c=loadClass("[Lpsft.pt8.joa.API;",false);
			cachedApiClass=c;
		}
		c.toString();
		init = true;
		
	}

	/**
	 * The map values are cast to String and joined as server:port, so server "host1" and port
	 * "9000" give "host1:9000". A missing key is appended as the text "null".
	 */
	public void activate(Map map) throws IllegalStateException 
	{
		if (!init) throw new IllegalStateException("DrariRex adapter in not initialized.");
		logger.debug("activate()");
		userid = (String)map.get("user");
		pwd = (String)map.get("password");
		
		connString = new StringBuffer()
		        .append((String)map.get("server"))
		        .append(':')
		        .append((String)map.get("port"))
		        .toString();
		
		try 
		{
			// Any Throwable from login becomes an IllegalStateException carrying its toString
			// text, and isActive stays false.
			adapter.login(connString,userid,pwd);		
		}catch(Throwable e)
		{
			throw new IllegalStateException(e.toString());
		}
		
		isActive = true;
		
	}

	public IAdapterMetaData getMetaData() 
	{
		 return DrariRexAdapterMetaData.AdapterMetaData;
	}

	/**
	 * Builds three fresh BusinessArea nodes on every call, all sharing the helper. Style "all"
	 * returns all three, "rpc" returns only the RPC interface area, and any other style returns
	 * the interface and message areas.
	 */
	public IDesignNode[] explore() 
	{
		if (!isActive) throw new IllegalStateException("DrariRex Adapter is NOT active.");
		
		BusinessArea ba_ci = new BusinessArea(CIs,this);
		ba_ci.setAdapter(adapter);
		
		BusinessArea ba_msg= new BusinessArea(Messages,this);
		ba_msg.setAdapter(adapter);
		
		BusinessArea ba_sci= new BusinessArea(SimpleCIs,this);
		ba_sci.setAdapter(adapter);
		
		BusinessArea[] businessAreas=null;
		
		if (style.equals(STYLE_ALL))
		{
			businessAreas=new BusinessArea[3];
			businessAreas[0]=ba_ci;
			businessAreas[1]=ba_msg;
			businessAreas[2]=ba_sci;
		}
		else
		{
			if (style.equals(STYLE_RPC))
			{
				businessAreas =new BusinessArea[1];
				businessAreas[0]=ba_sci;
			}
			else
			{
				businessAreas =new BusinessArea[2];
				businessAreas[0]=ba_ci;
				businessAreas[1]=ba_msg;
			}
		}
		return businessAreas;
	}

	public ILocalTransaction getLocalTransaction() throws UnsupportedOperationException 
	{
		// The active check comes first, so an inactive adapter reports IllegalStateException
		// rather than UnsupportedOperationException.
		if (!isActive) throw new IllegalStateException("DrariRex Adapter is NOT active.");
		throw new UnsupportedOperationException("Local Transaction is not supported in DrariRex Adapter.");
	}

	public XAResource getXAResource() 
	{
		throw new UnsupportedOperationException("non-transactional");
	}

	/**
	 * Walks the tree from the business areas and descends into a node when the path starts with
	 * that node's location and the last '/' sits at or beyond the location's length. For location
	 * "A/B", the path "A/B/C" has its last '/' at 3 >= 3 and descends, while "A/BX" has it at 1
	 * and is skipped.
	 */
	public IDesignNode lookup(String path) 
	{
		logger.debug(new StringBuffer("lookup(").append(path).append(')').toString());
		
		if (!isActive) throw new IllegalStateException("DrariRex Adapter is NOT active.");
		
		if (path.equals(RootLocation))
		{
			return this;
		}
		
		// explore builds new nodes, so each lookup works on a freshly built tree.
		IDesignNode[] BAs=explore();
		if (BAs==null) return null;
		
		for (int i=0;i<BAs.length;i++)
		{
			IDesignNode component=BAs[i];
			String location = component.location();
			if (path.equals(location)) 
			{
				return component;
			}
			else 
			{
				if (path.startsWith(location) && path.lastIndexOf('/')>=location.length()) 
				{
				    IDesignNode node = lookup(component.children(), path);
					if (node != null) return node;
				}
			}
		}
		return null;
	}

	/**
	 * Applies the same equality and prefix rule recursively to a child array; the first match in
	 * array order wins, and a null array or no match gives null.
	 */
	private final IDesignNode lookup(IDesignNode[] BAs, String path) 
	{
		if (BAs==null) return null;
		for (int i=0;i<BAs.length;i++)
		{
			IDesignNode component=BAs[i];
			String location = component.location();
			if (path.equals(location)) 
			{
				return component;
			}
			else 
			{
				if (path.startsWith(location) && path.lastIndexOf('/')>=location.length()) 
				{
				    IDesignNode node = lookup(component.children(), path);
					if (node != null) return node;
				}
			}
		}
		return null;
	}
		
	
	/**
	 * Needs only init, not activate, because the descriptor is a fixed string.
	 */
	public String parametersDescription() 
	{
		if (!init) throw new IllegalStateException("DrariRex adapter is NOT initialized.");
		return descriptor;
	}

	// Not implemented
	public String properties() 
	{
		return null;
	}

	public void passivate() 
	{
		// Does not check isActive before logging out through the shared helper; it clears the flag
		// afterwards.
		logger.debug("passivate()");
		adapter.logout();
		isActive = false;
	}

	/**
	 *Processing RR in XML directly.
	 */
	
	public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException 
	{
		logger.debug("process()");
		if (!isActive) throw new AdapterException("DrariRex Adapter is NOT active.",AdapterException.CLIENT);
		
		// Only the null check uses the parsed tree; the request is then passed on as its XML
		// string.
		INode root = in.getRootTree();
		if (root == null)
		{ 
			logger.debug("Root of request document is null.");
			throw new AdapterException("Root of request document is null.",AdapterException.CLIENT);
		}
		String request = in.getRootXML();
		logger.debug(request);
		String result=null;
		try 
		{
			// Errors from the DrariRex call are reported as server faults, while bad input above
			// is a client fault.
			result=adapter.process(request,ctx);
		} catch (Throwable e)
		{
			throw new AdapterException(e.toString(),AdapterException.SERVER);
		}
		// A failure to store the returned XML in the output document is also reported as a server
		// fault.
		try 
		{
			out.setRootXML(result);
		} catch(Exception e)
		{
			throw new AdapterException(e.toString(), AdapterException.SERVER);
		}
		logger.debug("end process()");
	}

	/**
	 * Maps codes 0 and 1 to Character, 2 and 3 to Number, and 4 to 8 to Date, Time, DateTime,
	 * Bitmap and Image. Any other code, including a negative one, falls through to Character.
	 */
	public static String getFieldType(int type)
	{
		switch(type)
		{
			case 0: return "Character"; 
			case 1: return "Character";
			case 2: return "Number";
			case 3: return "Number";
			case 4: return "Date";   
			case 5: return "Time"; 
			case 6: return "DateTime"; 
			case 7: return "Bitmap"; 
			case 8: return "Image";
		}
		return "Character";
	}
	
	public static String getRuntimeType(int type)
	{
		// every field type is handled as "string" at runtime
		return "string";
	}

	public ILogger getLogger() 
	{
		return logger;
	}

	public IPersistence getPersistence() 
	{
		return persistence;
	}

	public void destroy() 
	{	
	}
	
	public IDesignNode[] children() 
	{
		// Browsing the root node needs an active adapter, because explore throws otherwise.
		return explore();
	}
	
	public NodeKind kind() 
	{
		return NodeKind.FOLDER;
	}
	
	public String name() 
	{
		return "DrariRex";
	}

	public String location() 
	{
		return RootLocation;
	}
	
	// reads the style (schema, rpc or all) from config.xml
	private final String getConfig()
	{
	    // Any failure, such as a missing resource or a parse error, is swallowed and this default
	    // "schema" is kept. Otherwise the style is the text of the root's first child element.
	    String style="schema";
		try 
		{
			InputStream is = this.getClass().getResourceAsStream("/com/cydetia/adapter/psoft/config.xml");
			Document confDoc=DOMUtils.genDocument(is);
		    Element root=confDoc.getDocumentElement();
		    Element styleNode = DOMUtils.getFirstChild(root);
			style=DOMUtils.getValue(styleNode);
		 
		} catch(Throwable err)
		{
		}
		return style;
	}
	
	/*-------------
	//   Methods
	*-------------*/
	static Class loadClass(String className,boolean asArray)
    {
        // With asArray false, an array descriptor yields its element type; for example
        // "[Ljava.lang.String;" gives String.class. ClassNotFoundException is rethrown as
        // NoClassDefFoundError with the same message.
        try { 
        Class result = Class.forName(className);
        if(!asArray)result=result.getComponentType();
        return result;
        }
        catch (ClassNotFoundException ex) { 
            String message = ex.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

	// -----------------
	// Members 
	// -----------------

	static Class cachedApiClass;
	private IContainerServices services;
	private ILogger logger;
	private IPersistence persistence;
	/**
	 * Set by init from getConfig and read by explore.
	 */
	private String style;
	private String userid;
    private String pwd;
    private String connString;
    /**
     * Set only after a successful login in activate and cleared by passivate; explore, lookup,
     * process and getLocalTransaction check it.
     */
    private boolean isActive;
    private boolean init;
    /**
     * Created once in initDefaults and handed to every BusinessArea built by explore.
     */
    private PSoftAdapter adapter;
    
    /**
     * Default initialization code.
     */

    private final void initDefaults() {
        style = STYLE_SCHEMA;
        isActive = false;
        init = false;
        adapter=new PSoftAdapter();
    }
}
