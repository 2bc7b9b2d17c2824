/*
 * Loads the item metadata of one named component interface from a live session through the
 * IWY_CI_ATTRIBUTES interface, and sorts each item into either a property or a key. Properties are
 * nested by scroll level into a tree of PSoftCollection objects under one root collection, while
 * keys go into get, find and create name lists. processCIAttributes does this work once per
 * instance, guarded by isFilled, and needs a session first, which children() supplies from the
 * adapter. The results are exposed as design-tree child nodes and as input and output schemas,
 * which requestSchema and responseSchema cache after the first build.
 */
package com.cydetia.adapter.psoft;

import PeopleSoft.Generated.CompIntfc.IIwyCiAttributes;
import PeopleSoft.Generated.CompIntfc.IIwyCiAttributesIwyPsbcitemVw;
import PeopleSoft.Generated.CompIntfc.IIwyCiAttributesIwyPsbcitemVwCollection;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IRunnableNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import psft.pt8.joa.API;
import psft.pt8.joa.ISession;

/**
 * DrariRex CI metadata and node
 *
 */
public class PSoftCompIntfc implements IRunnableNode, IServiceNode{

	//Metadata contained in this object
	private ILogger logger;
	private IPersistence persistence;
	/**
	 * Used by location() to build the path; the two-argument constructor also takes the logger and
	 * persistence from it when it is a BusinessArea.
	 */
	private IDesignNode parent;
	private PSoftAdapter adapter;
	/**
	 * Filled by the first successful children() call and returned as-is afterwards.
	 */
	private IDesignNode [] children;
	// properties
	private String name;
	/**
	 * Root of the property tree, created in the constructor; processCIAttributes adds keys,
	 * properties and nested collections to it.
	 */
	private PSoftCollection collection;
	private List getKeyList;
	private List findKeyList;
	private List createKeyList;
	/**
	 * Set to true only after the whole item loop finishes, so a call that throws part way leaves
	 * it false.
	 */
	private boolean isFilled;
	private ISession oSession;
	// metadata of this node
	private String inputXSD;
	private String inputRoot;
	private String outputXSD;
	private String outputRoot;
	
	/**
	 * Must be called before processCIAttributes, which throws when no session is set; children()
	 * does this itself from the adapter.
	 */
	public void setSession(ISession s) {
		oSession = s;
	}
	
	/**
	 * Gets the CI name
	 */
	public final String getName() 
	{
		return name;
	}

	/** Gets the collection of the properties' of this CI
	 */
	public PSoftCollection getCompIntfcInfo() throws Exception
	{
		processCIAttributes();
		return collection;
	}

	/**
	 * Gets the list of properties' names used as KEY when using the CI's GET method
	 */
	public List getGetKeyList()
	{
		return getKeyList;
	}

	/**
	 * Gets the list of properties' names used as KEY when using the CI's FIND method
	 */
	public List getFindKeyList()
	{
		return findKeyList;
	}

	/** Gets the list of properties' names used as KEY when using the CI's CREATE method
	 */
	public List getCreateKeyList() 
	{
		return createKeyList;
	}

	/** This method gets the metadata from the DrariRex CI
	 * @throws Exception
	 */
	public void processCIAttributes() throws Exception 
	{
		if (isFilled) return;
		
		if (oSession == null) {
			throw new Exception("Session object is NOT defined.");
		}
		// The CI's name is set on this metadata interface before get(), so get() loads the item
		// rows of that CI.
		IIwyCiAttributes oIwyCiAttributes = 
			(IIwyCiAttributes)oSession.getComponent("IWY_CI_ATTRIBUTES");
		oIwyCiAttributes.setInteractiveMode(false ); 
		oIwyCiAttributes.setGetHistoryItems(true);
		oIwyCiAttributes.setBcname(name);
		oIwyCiAttributes.get();
		
		// Get the Collection of properties
		IIwyCiAttributesIwyPsbcitemVwCollection oIwyPsbcitemVwCollection = 
			oIwyCiAttributes.getIwyPsbcitemVw();

		// Go through each property and retrieve the information
		IIwyCiAttributesIwyPsbcitemVw oIwyPsbcitemVw = null;
		// Stack of open collections from the root (index 0) down to the most recently opened
		// nested collection; each property is placed against its top.
		java.util.List chainList = new java.util.ArrayList();
		chainList.add(collection);

		// The item class is resolved once and kept in a static field, so every instance shares it.
		Class itemClass = cachedItemClass;
		if (itemClass==null)
		{
			// With keepClass false, loadClass turns this array descriptor into its component type,
			// the item view class that the reflective getters are looked up on.
			itemClass = loadClass("[LPeopleSoft.Generated.CompIntfc.IwyCiAttributesIwyPsbcitemVw;",false);
			cachedItemClass = itemClass;
		}
		
		for (int i = 0; i < oIwyPsbcitemVwCollection.getCount(); i++) 
		{
			
			oIwyPsbcitemVw = oIwyPsbcitemVwCollection.item(i);
			
			String typeText = "4";
			try {
				Method getBctypeMethod = itemClass.getMethod("getBctype",null);
				// The result is joined with "", so a null value becomes the text "null", which
				// fails the parse below and falls back to 4.
				typeText = getBctypeMethod.invoke(oIwyPsbcitemVw,null) + "";
			} catch (Exception ex) {
				printStackTrace(ex);
			}
			
			
			int type = 4;
			try {
				// Parsing as float accepts decimal text; for example "5.0" becomes 5, which marks
				// a find key.
				type = (int)Float.parseFloat(typeText);
			} catch (Exception ex) {
				type = 4;
				printStackTrace(ex);
			}
			
			String itemName = oIwyPsbcitemVw.getBcitemname();
			
			String scrollText = "0";
			try {
				Method getBcscrollMethod = itemClass.getMethod("getBcscroll",null);
				scrollText = getBcscrollMethod.invoke(oIwyPsbcitemVw,null) + "";
			} catch (Exception ex) {
				printStackTrace(ex);
			}
			
			int scrollLevel = 0;
			try {
				scrollLevel = (int)Float.parseFloat(scrollText);
			} catch (Exception ex) {
				scrollLevel = 0;
				printStackTrace(ex);
			}
			
			String parentName = oIwyPsbcitemVw.getBcitemparent();
			// Type 4 (also the fallback) means a property; any other type is handled as a key.
			if(type == 4) {
				PSoftProperty prop = 
					new PSoftProperty(itemName,scrollLevel,parentName);
				prop.recordName = oIwyPsbcitemVw.getRecname();
				prop.fieldName = oIwyPsbcitemVw.getFieldname();
				String fieldTypeText = "0";
				try {
					Method getFieldtypeMethod = itemClass.getMethod("getFieldtype",null);
					fieldTypeText = getFieldtypeMethod.invoke(oIwyPsbcitemVw,null) + "";
					
				} catch (Exception ex) {
					printStackTrace(ex);
				}
				prop.fieldType = 0;
				try {
					prop.fieldType = (int)Float.parseFloat(fieldTypeText);
				} catch (Exception ex) {
					prop.fieldType = 0;
					printStackTrace(ex);
				}
				
				// Place the property in the collection chain according to its scroll level
				boolean done = false;
                while(!done){
                    int size = chainList.size();
                    PSoftCollection lastCollection = (PSoftCollection)chainList.get(size-1);					
					int level = lastCollection.scrollLevel;					
					if(scrollLevel == level + 2) {					
						PSoftCollection newCollection = 
							new PSoftCollection(parentName, level + 1, lastCollection.itemName);
						newCollection.addPSoftProperty(prop);
						lastCollection.addPSoftCollection(newCollection);
						chainList.add(newCollection);
						done = true;
					} else if(scrollLevel == level + 1) {
						if(parentName.equals(lastCollection.itemName)) { 						
							lastCollection.addPSoftProperty(prop);
							done = true;
						} else {
							// Same depth but a different parent means a sibling group: the current
							// collection is popped, and if only the root is left, a new level-0
							// collection holding the item is opened under the root; otherwise the
							// loop retries against the collection below.
							if(chainList.size() > 1)
								chainList.remove(lastCollection);
							if(chainList.size() == 1) {
								lastCollection = (PSoftCollection)chainList.get(0);
								PSoftCollection newCollection = 
									new PSoftCollection(parentName, 0, "PSROOT");
								newCollection.addPSoftProperty(prop);									
								lastCollection.addPSoftCollection(newCollection);
								chainList.add(newCollection);
								done = true;
							}
						}
					} else if(scrollLevel < level + 1) {
						// A shallower item pops collections until one at a fitting level is on
						// top.
						if(chainList.size() > 1) {
							chainList.remove(lastCollection);
							continue;
						}
					}
					// The root is never popped. If only the root is left after a pass that could
					// not place the property, the loop stops, so an item whose level does not fit
					// is dropped rather than looping forever.
					if(chainList.size() == 1) {
						done = true;
					}
				}
			} else {
				// Every non-property item is added to the root's keys; types 1, 5 and 2 are also
				// listed by name below, and other types go only to the root's keys.
				PSoftKey psoftKey = new PSoftKey(itemName);
				String fieldTypeText = "0";
				try {
					Method getFieldtypeMethod = itemClass.getMethod("getFieldtype",null);
					fieldTypeText = getFieldtypeMethod.invoke(oIwyPsbcitemVw,null) + "";
				} catch (Exception ex) {
					printStackTrace(ex);
				}
				
				psoftKey.fieldType = 0;
				try {
					psoftKey.fieldType = (int)Float.parseFloat(fieldTypeText);
				} catch (Exception ex) {
					psoftKey.fieldType = 0;
					printStackTrace(ex);
				}
				collection.addPSoftKey(psoftKey);

				if(type == 1) { //if get key
					getKeyList.add(itemName);
				} else if(type == 5) { //if find key
					findKeyList.add(itemName);
					collection.addPSoftFindKey(psoftKey);
				} else if(type == 2) { // if create key
					createKeyList.add(itemName);
				}
			}
		}
		isFilled = true;
	}
	
	public String getInputSchema() throws Exception 
	{
		processCIAttributes();
		return collection.getInputSchema();
	}

	public String getInputSchemaRoot() 
	{
		// The root element name is fixed and does not depend on the CI.
		return "PS8";
	}
	
	public String getOutputSchema() throws Exception 
	{
		processCIAttributes();
		return collection.getOutputSchema();
	}

	public String getOutputSchemaRoot()
	{
		return "PS8";
	}

	/**
	 * Gets the array of children nodes of this CI
	 */
	public IDesignNode[] children() 
	{
		// On an exception, an empty array is returned and nothing is cached, so the next call
		// tries again.
		if (children!=null && children.length>0) return children; 
	
		try 
		{
			setSession(adapter.getSession());
			processCIAttributes();
			List list = new ArrayList();
			// Each key group node is added only when its list has names, while the Properties node
			// is always added.
			PSoftKeys getKeys = new PSoftKeys("Get Keys",this);
			PSoftKeys createKeys = new PSoftKeys("Create Keys",this);
			PSoftKeys findKeys = new PSoftKeys("Find Keys",this);
			PSoftProps mainProp = new PSoftProps("Properties",this);
			PSoftKey pskey;
			if (getKeyList.size()>0) 
			{
				list.add(getKeys);
				for (int i=0 ; i<getKeyList.size() ; i++) 
				{				
					// New key objects are built for the design tree, separate from the PSoftKey
					// objects stored in the root collection.
					pskey = new PSoftKey((String) getKeyList.get(i));
					pskey.setParent(getKeys);
					getKeys.addKey(pskey);
				}
			}
			
			if (createKeyList.size()>0) 
			{
				list.add(createKeys);
				for (int i=0 ; i<createKeyList.size() ; i++) 
				{				
					pskey = new PSoftKey((String) createKeyList.get(i));
					pskey.setParent(createKeys);
					createKeys.addKey(pskey);
				}
			}
			if (findKeyList.size()>0) 
			{
				list.add(findKeys);
				for (int i=0 ; i<findKeyList.size() ; i++) 
				{				
					pskey = new PSoftKey((String) findKeyList.get(i));
					pskey.setParent(findKeys);
					findKeys.addKey(pskey);
				}
			}
			
			list.add(mainProp);
			// Only the root collection's direct properties and collections are attached here.
			List properties = collection.getProperties();
			PSoftProperty prop;
			if (properties.size()>0) 
			{
				for (int i=0 ; i<properties.size() ; i++) 
				{				
					prop = (PSoftProperty) properties.get(i);
					mainProp.addProperty(prop);
				}
			}
			
			List collections = collection.getCollections();
			PSoftCollection pcollection;
			if (collections.size()>0)
			{
				if (logger!=null) logger.debug("collection count: "+collections.size());
				for (int i=0 ; i<collections.size() ; i++) 
				{	
					pcollection = (PSoftCollection) collections.get(i);
					mainProp.addCollection(pcollection);
				}
			}
			
			if (list.size()>0) 
			{
				int size = list.size();
				children = new IDesignNode[size];
				for (int i=0 ; i<size ; i++) 
				{
					children[i]=(IDesignNode)list.get(i);
				}
				return children;
			}
			
		} catch (Exception ex) {
			printStackTrace(ex);
			return new IDesignNode[0];
		}
	
		return new IDesignNode[0];
	}

	/**
	 * Gets the canonical path of this CI
	 */
	public String location() 
	{
		// Depends on parent, which is set only by the two-argument constructor.
		return parent.location() + '/' + name;
	}

	/**
	 * Gets the CI name
	 */
	public String name() 
	{
		return name;
	}

	/**
	 * Assigns the PSoftAdapter this metadata belongs to.
	 * @param adapter
	 */
	public void setAdapter(PSoftAdapter adapter) 
	{
		this.adapter = adapter;
	}

	/**
	 *  Returns no properties for this node.
	 */
	public String properties() 
	{
		return null;
	}
    
	/**
	 * Prints and logs the stack trace of a throwable object
	 * @param error
	 */
	private final void printStackTrace(Throwable error) 
	{
		// The trace is rendered to text so it can go to the logger's debug output; without a
		// logger it goes to standard error instead.
		StringWriter writer = new StringWriter();
		error.printStackTrace(new PrintWriter(writer));
		if (logger!=null)
		{
			logger.debug(writer.toString());
		} 
		else 
		{
			error.printStackTrace();
		}

	}
	/**
	 * Tests the behavior of a PSoftCompIntfc
	 */
	public static void main(String [] args) 
	{
		try 
		{
			String strAppSeverPath = "203.0.113.10:14240" ;
			String strOperatorID = "OPERATOR";
			String strPassword = "<password>";

			ISession oSession = API.createSession();
			oSession.connect(1, strAppSeverPath, strOperatorID, strPassword, null);

			PSoftCompIntfc intfc = new PSoftCompIntfc("USER_PROFILE");
			intfc.setSession(oSession);
			intfc.processCIAttributes();
			System.out.println(intfc.getInputSchema());			
			System.out.println(intfc.getOutputSchema());			
			oSession.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public NodeKind kind() {
		return NodeKind.OPERATION;
	}

	public String requestRoot() {
		return "PS8";
	}

	/**
	 * The first call builds the metadata through children(), which logs and swallows its errors,
	 * then caches both schemas; later calls return the cached input schema.
	 */
	public String requestSchema() {
		if(inputXSD != null)
			return inputXSD;
		this.children();
		inputXSD = collection.getInputSchema();
		outputXSD = collection.getOutputSchema();
		return inputXSD;
	}

	public String responseRoot() {
		return "PS8";
	}

	public String responseSchema() {
		if(outputXSD != null)
			return outputXSD;
		// Same path as requestSchema, so whichever of the two runs first fills both cached
		// schemas.
		this.children();
		inputXSD = collection.getInputSchema();
		outputXSD = collection.getOutputSchema();
		return outputXSD;
	}
	// cached component class of the item array
	static Class cachedItemClass;
	/**
	 * Loads a class by name, optionally returning its component type
	 * @param className
	 * @param keepClass
	 */
	static Class loadClass(String className, boolean keepClass) 
	{
		try 
		{
			Class c = Class.forName(className);
			if (!keepClass) 
			{
				c = c.getComponentType();
			}
			return c;
		} catch (ClassNotFoundException e) {
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}
	private final void initFields() 
	{
		// The key lists start empty and the schema caches start null, so the first schema request
		// builds them.
		getKeyList = new ArrayList();
		findKeyList = new ArrayList();
		createKeyList = new ArrayList();
		isFilled = false;
		inputXSD = null;
		inputRoot = null;
		outputXSD = null;
		outputRoot = null;
	}
	
	public PSoftCompIntfc(String name) 
	{
		initFields();
		this.name=name;
		// Root of the property tree; processCIAttributes pushes it first onto its collection
		// chain.
		collection = new PSoftCollection("PS_ROOT",-1,name);
	}

	/**
	 * Constructor for this class
	 * @param name
	 * @param parent
	 */
	public PSoftCompIntfc(String name, IDesignNode parent) 
	{
		this(name);
		this.parent = parent;
		// Only a BusinessArea parent supplies a logger; otherwise logger stays null and
		// printStackTrace writes to standard error.
		if (parent instanceof BusinessArea) 
		{
			BusinessArea ba = (BusinessArea)parent;
			logger = ba.getLogger();
			persistence = ba.getPersistence();
		}
	}
}
