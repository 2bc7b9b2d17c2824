/*
 * An abstract proxy that holds one back-end session and turns XML text returned by subclass hooks
 * into lists of design-time node objects. login stores the session id that every later list call
 * and process call hands to the abstract hooks; before login or after logout that id is null. Each
 * list method calls its hook, rejects a null reply, parses the XML, throws the root's reason
 * attribute when the root tag is Error, and then builds one object per matching element, decoding
 * names with Base64Decode. lookup walks a slash-separated location down from one of the three
 * top-level folders the constructor builds.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapter.siebelaf.ISiebelAdapter;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.util.DOMUtils;
import com.cydetia.common.IConfig;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.soap.encoding.soapenc.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract public class SiebelProxyBase 
{
	
	/**
	 * Public tag and attribute names. FIELD and NAME are also read by the list parsers below.
	 */
	public static final String SELECT = "Select";
	public static final String RECORD = "Record";
	public static final String VALUE = "value";
	public static final String PARAM = "Param";
	public static final String FIELD = "Field";
	public static final String NAME = "name";
	private static final String BUSINESS_SERVICE_NAME_IS_MISSING = "Service name is missing";
	private static final String BUSINESS_METHOD_NAME_IS_MISSING = "Method name is missing";
	private static final String SERVICE_NAME = "servicename";
	private static final String METHOD_NAME = "methodname";
	private static final String NO_FIELD_SELECTION_CRITERIA_DEFINED = "No field selection criteria defined";
	private static final String NO_VALUES_TO_UPDATE = "No values to update";
	private static final String NO_FIELDS_TO_INSERT = "No fields to insert";
	private static final String ACTION_BRACKET = "action [";
	private static final String BRACKET_IS_NOT_SUPPORTED = "] is not supported";
	private static final String SPACE_IS_MISSING = " is missing";
	private static final String BUSINESS_OBJECT_NAME_IS_MISSING = "Business Object name is missing";
	private static final String BUSINESS_COMPONENT_NAME_IS_MISSING = "Business Component name is missing";
	/**
	 * The exact root tag that every list method checks to detect a failure reply; the message
	 * comes from that root's REASON attribute.
	 */
	private static final String ERROR = "Error";
	private static final String FIELD_LIST = "FieldList";
	private static final String METHOD_LIST = "MethodList";
	private static final String METHOD_ARG_LIST = "MethodArgList";
	private static final String BUSINESS_OBJECT_LIST = "BusinessObjectList";
	private static final String BUSINESS_SERVICE_LIST = "BusinessServiceList";
	private static final String INTEGRATION_OBJECT_LIST = "IntegrationObjectList";
	
	
	private static final String BUSINESS_OBJECT = "BusinessObject";
	private static final String BUSINESS_SERVICE = "BusinessService";
	private static final String BUSINESS_COMPONENT = "BusinessComponent";
	private static final String INTEGRATION_OBJECT = "IntegrationObject";
	
	private static final String METHOD = "Method";
	private static final String METHODARG = "MethodArg";
	
	private static final String INTEGRATION_COMPONENT_LIST = "IntegrationComponentList";
	private static final String INTEGRATION_COMPONENT = "IntegrationComponent";
	
	private static final String BUSINESS_COMPONENT_NAME = "bcname";
	private static final String BUSINESS_SERVICE_NAME = "bsname";
	private static final String SIZE = "size";
	private static final String ID = "id";
	private static final String INACTIVE = "inactive";
	private static final String OPTIONAL = "optional";
	private static final String HIDDEN = "hidden";
	private static final String READONLY = "readonly";
	private static final String TYPE = "type";
	private static final String STYPE = "stype";
	private static final String DTYPE = "dtype";
	private static final String REQUIRED = "required";
	private static final String MULTIVALUED = "mvalue";
	
	
	private static final String BUSINESS_OBJECT_NAME = "boname";
	private static final String REASON = "reason";
	
	/**
	 * Exception message used when a hook returns null or when a parsed element lacks an attribute
	 * that a list method checks.
	 */
	private static final String INTERNAL_ERROR = "Non-Fatal Internal Error";
	/**
	 * A prefix test on the raw reply text, used by login and process, whose replies are plain text
	 * on success and XML only on failure.
	 */
	private static final String ANGLE_ERROR = "<Error";
	
	private static final String XMLTAG = "xmltag";
	private static final String PARENT_INTEGRATION_COMPONENT = "pintcomp";
	private static final String SEQUENCE = "sequence";
	private static final String XML_PARENT_ELEMENT = "xmlparent";
	private static final String LENGTH = "length";
	private static final String PRECISION = "precision";
	private static final String SCALE = "scale";
	private static final String FIELD_TYPE = "fldtype";
	private static final String XML_STYLE = "xmlstyle";
	private static final String EXTERNAL_DATA_TYPE = "extdtype";
	
	/**
	 * Set through the package-private setConfig; only the attribute methods read it, so they need
	 * it set before use.
	 */
	IConfig config;
	/**
	 * Session id from a successful login, passed to every hook; logout and the constructor reset
	 * it to null.
	 */
	private String objGuid = null;
	/**
	 * Always three folders, in index order business objects, business services, integration
	 * objects, matching LOCATION_ROOTS indices 0 to 2 in lookup.
	 */
	private IDesignNode[] folders = null;
	
	// Decodes base64 text and keeps every second character of the result
	private final String Base64Decode(String s)
	{
		// A null input yields null instead of a decode error.
		if (s == null) return null;
		// The bytes become characters in the platform default charset before the even indices are
		// taken.
		String raw = new String(Base64.decode(s));
		char chars[] = raw.toCharArray();
		StringBuffer sb = new StringBuffer();
		int j = 0;
		// Keeps indices 0, 2, 4 and so on; a four-character decoded string keeps its first and
		// third characters.
		for (int i=0; i<chars.length; i=i+2)
		{
			sb.append(chars[i]);
			j++;
		}
		return sb.toString();
	}
	
	void setConfig(IConfig cfg)
	{
		this.config = cfg;
	}
	
	public IDesignNode[] getSiebelCategories()
	{
		return this.folders;
	}
	
	private final IDesignNode findNamedNode(IDesignNode[] nodes, String nodeName)
	{
		// Returns null for an empty array or a null name; the match is exact and case-sensitive,
		// and the first match wins.
		if (nodes.length == 0 || nodeName == null)  return null;
		for (int i=0; i<nodes.length; i++)
		{
			if (nodes[i].name().equals(nodeName))
				return nodes[i];
		}	
		return null;
	}
	
	public IDesignNode lookup(String location)
	{
		int i=0;
		boolean isTopLevel=false;
		if (location == null) return null;
		IDesignNode ret = null;
		IDesignNode topLevelContainer = null;
		IDesignNode currContainer = null;
		IDesignNode currContained = null;
		String token = null;
		// A location counts as top level only when its length equals that of the first root,
		// whichever root it later matches.
		if ( location.length() == ISiebelAdapter.LOCATION_ROOTS[0].length()) isTopLevel=true;
		
		// The order of these prefix checks fixes which folder a location resolves to; if it
		// matches no root, the result is null.
		if (location.startsWith(ISiebelAdapter.LOCATION_ROOTS[0]))
		{
			topLevelContainer = this.folders[0];
		}
		else if (location.startsWith(ISiebelAdapter.LOCATION_ROOTS[1]))
		{
			topLevelContainer = this.folders[1];
		}
		else if (location.startsWith(ISiebelAdapter.LOCATION_ROOTS[2]))
		{
			topLevelContainer = this.folders[2];
		}
		else
		{
			return null;
		}
		if (isTopLevel)
			return topLevelContainer;
		else 
		{
			currContainer = topLevelContainer;
			// The location is split on "/", so repeated or trailing slashes produce no empty
			// tokens.
			StringTokenizer st = new StringTokenizer(location, "/");
			while (st.hasMoreTokens())
			{
				token=st.nextToken();
				// Tokens at index 0 and 1 make up the root path; token 2 is searched among the top
				// folder's children, token 3 among that match's children, and so on.
				if (i > 1)//skip over the root container
				{
					IDesignNode[] contents = currContainer.children();
					currContained = this.findNamedNode(contents, token);
					if (currContained == null) {
						
						return null;
					}
					else 
					{
						// The search descends only while more tokens remain; a node with no
						// children in the middle of the path ends the lookup with null.
						if (st.hasMoreTokens())
						{
							IDesignNode[] temp = currContained.children();
							if (temp == null || temp.length <=0) {
								
								return null;
							}
							else
							{
								currContainer=currContained;
								
							}
						}
					}	
				}
				i++;
			}
			// The node matched by the last token. If only root tokens were present but the length
			// test failed, nothing was matched and null is returned.
			return currContained;
		}
	}
	
	public void setAttribute(String name, String val)
	{
		try
		{
			// Stores the pair through the configured persistence service; any failure, including
			// an unset config, is swallowed, so the caller never learns the write was lost.
			this.config.getContainerServices().getPersistence().store(name, val);
		}
		catch(Exception e)
		{
			//TODO:Log exception
		}
	}
	
	public String getAttribute(String name)
	{
		String val = null;
		try
		{
			// On any exception val stays null, so a failed load looks the same to the caller as a
			// missing key.
			val = this.config.getContainerServices().getPersistence().load(name);
		}
		catch(Exception e)
		{
			//TODO:log exception
		}
		return val;
	}
	
	public void login(Map params) throws Exception
	{
		// login2 returns either the session id as plain text or XML beginning with "<Error".
		String response = login2(params);
		// The session id is replaced only on success; a failed login leaves any earlier id in
		// place.
		if (response == null || response.startsWith(SiebelProxyBase.ANGLE_ERROR))
			throwErrorException(response);
		else
			this.objGuid = response;
	}
	
	
	/**
	 * Synchronized, so calls that parse on the same proxy instance run one at a time.
	 */
	synchronized public Document makeXmlDocument( String xml ) throws Exception
	{
		return DOMUtils.genDocument(xml);
	}
	
	public String process(String msgLocation, String in) throws Exception
	{
		// Uses the stored session id, which is null before login.
		String response = process2(objGuid, msgLocation, in);
		if (response ==null || response.startsWith(ANGLE_ERROR))
		{
			this.throwErrorException(response);
			// Never reached, since throwErrorException always ends by throwing; Java still
			// requires a return on this path.
			return null;
		}
		else
		{
			return response;
		}
	}
	
	public void logout()
	{
		// logout2 runs only when a session exists, and the id is cleared in either case, so a
		// second call does nothing.
		if (objGuid != null) logout2(objGuid);
		objGuid = null;
	}
	
	private final void throwErrorException(String msg) throws Exception
	{
		// Parses the failure text as XML; if parsing fails, that parse exception propagates
		// instead.
		Document doc = this.makeXmlDocument(msg);
        Element whocares = doc.getDocumentElement();

        // The message is the root's reason attribute; DOM returns an empty string when the
        // attribute is absent, which gives an empty message.
        throw new Exception(whocares.getAttribute(REASON));
	}
	
	protected ArrayList getIntegrationComponentList(String ioID) throws Exception
	{
		// Calls the abstract overload with the session id; this protected method shares its name
		// but takes one argument.
		String xml = getIntegrationComponentList(objGuid, ioID);
		if ( xml == null )
		{
			throw new Exception(INTERNAL_ERROR);
		}
		
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
		
		if ( tagName.equals(ERROR) )
		{
			throw new Exception(root.getAttribute( REASON ));
		}
		// getElementsByTagName searches every descendant of the root in document order, not only
		// direct children.
		NodeList intCompList = root.getElementsByTagName(INTEGRATION_COMPONENT);
		int numIntComps = intCompList.getLength();
		ArrayList ret = new ArrayList(numIntComps);
		
		for(int i=0; i<numIntComps; i++)
		{
			Element intCompElem = (Element)(intCompList.item(i));
			String inactive = intCompElem.getAttribute(INACTIVE);
			if (inactive != null)
			{
				// Components flagged "Y" as inactive are skipped, so the list can be shorter than
				// numIntComps.
				if (!inactive.equals("Y"))
				{
					// Only the name is base64-decoded; the parent, tag and id attributes are used
					// as sent.
					String name = Base64Decode(intCompElem.getAttribute(NAME));
					String parentICName = intCompElem.getAttribute(PARENT_INTEGRATION_COMPONENT);
					// A missing or non-numeric sequence attribute throws NumberFormatException and
					// aborts the whole list.
					int sequence = Integer.parseInt(intCompElem.getAttribute(SEQUENCE));
					String xmlParentName = intCompElem.getAttribute(XML_PARENT_ELEMENT);
					String xmlTag = intCompElem.getAttribute(XMLTAG); 
					String id = intCompElem.getAttribute(ID);
					ret.add(new IntegrationComponent(name, parentICName, sequence, xmlParentName, xmlTag, id));
				}
			}
			
		}
		return ret;
	}
	
	protected ArrayList getICFieldList(String icID) throws Exception
	{
		// Same fetch, parse and error handling as getIntegrationComponentList, applied to the
		// fields of one integration component.
		String xml = getICFieldList(objGuid, icID);
		if ( xml == null )
		{
			throw new Exception(INTERNAL_ERROR);
		}
		
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
	
		if ( tagName.equals(ERROR) )
		{
			throw new Exception(root.getAttribute( REASON ));
		}
		NodeList fieldList = root.getElementsByTagName(FIELD);
		int numFields = fieldList.getLength();
		ArrayList ret = new ArrayList(numFields);
		
		for(int i=0; i<numFields; i++)
		{
			Element fieldElem = (Element)(fieldList.item(i));
			String inactive = fieldElem.getAttribute(INACTIVE);
			if (inactive != null)
			{
				// As with components, only fields not flagged "Y" as inactive are kept.
				if (!inactive.equals("Y"))
				{
					String name = Base64Decode(fieldElem.getAttribute(NAME));
					String dtype = fieldElem.getAttribute(EXTERNAL_DATA_TYPE);
					String precision = fieldElem.getAttribute(PRECISION);
					String length = fieldElem.getAttribute(LENGTH);
					String scale = fieldElem.getAttribute(SCALE);
					String type = fieldElem.getAttribute(FIELD_TYPE); 
					String xmlTag = fieldElem.getAttribute(XMLTAG); 
					String xmlParentName = fieldElem.getAttribute(XML_PARENT_ELEMENT); 
					boolean isAttribute = false;
					// The attribute is compared case-sensitively, so only the exact value
					// "Attribute" sets the flag; any other value, including absence, leaves it
					// false.
					if (fieldElem.getAttribute(XML_STYLE).equals("Attribute")) 
						 isAttribute = true;
					boolean required = false;
					// Only the exact value "Y" marks the field as required.
					if (fieldElem.getAttribute(REQUIRED).equals("Y")) 
						 required = true;
					// A bad sequence value throws NumberFormatException and drops every field
					// already parsed.
					int sequence = Integer.parseInt(fieldElem.getAttribute(SEQUENCE));
					ret.add(new IntegrationComponentField(name, dtype, precision, length,
							scale, type, xmlTag, xmlParentName, isAttribute, required,
							sequence));
				}
			}
			
		}
		return ret;
	}
	
	protected ArrayList getServiceMethodArgList(String mthid) throws Exception
	{
		
		String xml = this.getServiceMethodArgList(objGuid, mthid);
		if (xml == null)
		{
			throw new Exception(INTERNAL_ERROR);
		}
		
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
	
		if (tagName.equals(ERROR))
		{
			throw new Exception(root.getAttribute(REASON));
		}
		NodeList methodArgList = root.getElementsByTagName(METHODARG);
		int numMethodArgs = methodArgList.getLength();
		ArrayList ret = new ArrayList(numMethodArgs);
		// Unlike the integration component lists, this keeps inactive arguments and passes their
		// flags on to MethodArg unchanged.
		for(int i=0; i<numMethodArgs; i++)
		{
			Element methodArgElem = (Element)(methodArgList.item(i));
			String name = Base64Decode(methodArgElem.getAttribute(NAME));
			String dtype = methodArgElem.getAttribute(DTYPE);
			String stype = methodArgElem.getAttribute(STYPE);
			// Both name and type are base64-decoded; the other attributes stay raw.
			String type = Base64Decode(methodArgElem.getAttribute(TYPE));
			String hiddenFlag = methodArgElem.getAttribute(HIDDEN);
			String inactive = methodArgElem.getAttribute(INACTIVE);
			String optional = methodArgElem.getAttribute(OPTIONAL);
			// Any null among these values fails the whole list with INTERNAL_ERROR instead of
			// skipping the argument.
			if (name == null || dtype == null || stype == null || type == null ||
				hiddenFlag == null ||  inactive == null || optional == null)
			{
				throw new Exception(INTERNAL_ERROR);
			}
			ret.add(new MethodArg(name, dtype, stype, type, hiddenFlag, inactive, optional));	
			
		}
		return ret;
	}
	
	protected ArrayList getServiceMethodList(NodeBase parent, String bsid) throws Exception
	{
		
		String xml = this.getServiceMethodList(objGuid, bsid);
		if (xml == null)
		{
			throw new Exception(INTERNAL_ERROR);
		}
		
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
	
		if (tagName.equals(ERROR))
		{
			throw new Exception(root.getAttribute(REASON));
		}
		NodeList methodList = root.getElementsByTagName(METHOD);
		int numMethods = methodList.getLength();
		ArrayList ret = new ArrayList(numMethods);
		for(int i=0; i<numMethods; i++)
		{
			Element methodElem = (Element)(methodList.item(i));
			String nme = Base64Decode(methodElem.getAttribute(NAME));
			String id = methodElem.getAttribute(ID);
			String hiddenFlag = methodElem.getAttribute(HIDDEN);
			String inactive = methodElem.getAttribute(INACTIVE);
			if (nme == null || id == null || hiddenFlag == null ||  inactive == null)
			{
				throw new Exception(INTERNAL_ERROR);
			}
			// Each ServiceMethod receives this proxy and the parent node along with its decoded
			// name and raw flags.
			ret.add(new ServiceMethod(nme, id, hiddenFlag, inactive, this, parent));	
			
		}
		return ret;
	}
	
	protected ArrayList getBusinessServiceList(NodeBase parent) throws Exception
	{
		String xml = this.getBusinessServiceList(objGuid);
		if (xml == null)
		{
			throw new Exception(INTERNAL_ERROR);
		}
		
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
	
		if (tagName.equals(ERROR))
		{
			throw new Exception(root.getAttribute(REASON));
		}
		// One BusinessService per matching element in document order, with inactive ones included.
		NodeList serviceList = root.getElementsByTagName(BUSINESS_SERVICE);
		int numServices = serviceList.getLength();
		ArrayList ret = new ArrayList(numServices);
		for( int i = 0; i < numServices; i++) 
		{
			Element svcElem = (Element)(serviceList.item(i));
			String nme = Base64Decode(svcElem.getAttribute(NAME));
			String id = svcElem.getAttribute(ID);
			String hiddenFlag = svcElem.getAttribute(HIDDEN);
			String inactive = svcElem.getAttribute(INACTIVE);
			if (nme == null || id == null || hiddenFlag == null ||  inactive == null)
			{
				throw new Exception(INTERNAL_ERROR);
			}
			ret.add(new BusinessService(nme, id, hiddenFlag, inactive, this, parent));	
		}
		return ret;
	}
	
	
	protected ArrayList getIOList(NodeBase parent) throws Exception
	{
		String xml = this.getIOList(objGuid);
		if (xml == null)
		{
			throw new Exception(INTERNAL_ERROR);
		}
		
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
	
		if (tagName.equals(ERROR))
		{
			throw new Exception(root.getAttribute(REASON));
		}
		// Integration objects additionally carry their xmltag attribute, which the null check
		// covers.
		NodeList ioList = root.getElementsByTagName(INTEGRATION_OBJECT);
		int numIos = ioList.getLength();
		ArrayList ret = new ArrayList(numIos);
		for( int i = 0; i < numIos; i++) 
		{
			Element ioElem = (Element)(ioList.item(i));
			String nme = Base64Decode(ioElem.getAttribute(NAME));
			String id = ioElem.getAttribute(ID);
			String inactive = ioElem.getAttribute(INACTIVE);
			String xmlTag = ioElem.getAttribute(XMLTAG);
			if (nme == null || id == null || inactive == null || xmlTag == null)
			{
				throw new Exception(INTERNAL_ERROR);
			}
			ret.add(new IntegrationObject(nme, id,  inactive, xmlTag, this, parent));	
		}
		return ret;
	}

	protected ArrayList getBCFieldList(NodeBase parent, String bcname) throws Exception
	{
		// The business component name is passed where the hook names its parameter bcID.
		String xml = this.getBCFieldList(objGuid, bcname);
		if (xml == null)
		{
			throw new Exception(INTERNAL_ERROR);
		}
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
		if (tagName.equals(ERROR))
		{
			throw new Exception(root.getAttribute(REASON));
		}
		NodeList fldList = root.getElementsByTagName(FIELD);
		int numFlds = fldList.getLength();
		ArrayList ret = new ArrayList(numFlds);
		for( int i = 0; i < numFlds; i++) 
		{
			Element fldElem = (Element)(fldList.item(i));
			String nme = Base64Decode(fldElem.getAttribute(NAME));
			// Here type is base64-decoded, as in the method argument list, while the flag
			// attributes stay raw.
			String type = Base64Decode(fldElem.getAttribute(TYPE));
			String hiddenFlag = fldElem.getAttribute(HIDDEN);
			String readOnly= fldElem.getAttribute(READONLY);
			String required= fldElem.getAttribute(REQUIRED);
			String inactive = fldElem.getAttribute(INACTIVE);
			String mvalue = fldElem.getAttribute(MULTIVALUED);
			
			if (nme == null || type == null || hiddenFlag == null 
					|| readOnly == null|| required ==null 
					|| inactive == null || mvalue == null)
			{
				throw new Exception(INTERNAL_ERROR);
			}
			// Inactive fields are not filtered; the raw flags go to BusCompField.
			ret.add(new BusCompField(nme, type, hiddenFlag, readOnly, required, inactive, mvalue));	
		}
		return ret;
	}
	
	protected ArrayList getBusinessObjectCompList(NodeBase parent, String boid) throws Exception
	{
		String xml = this.getBusinessObjectCompList(objGuid, boid);
		if (xml == null)
		{
			throw new Exception(INTERNAL_ERROR);
		}
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
		if (tagName.equals(ERROR))
		{
			throw new Exception(root.getAttribute(REASON));
		}
		// Business components are collected from every depth under the root, in document order.
		NodeList bcList = root.getElementsByTagName(BUSINESS_COMPONENT);
		int numBcs = bcList.getLength();
		ArrayList ret = new ArrayList(numBcs);
		for( int i = 0; i < numBcs; i++) 
		{
			Element bcElem = (Element)(bcList.item(i));
			String nme = Base64Decode(bcElem.getAttribute(NAME));
			String id = bcElem.getAttribute(ID);
			String inactive = bcElem.getAttribute(INACTIVE);
			if (nme == null || id == null || inactive == null)
			{
				throw new Exception(INTERNAL_ERROR);
			}
			// Each component gets this proxy and the parent node passed in by the caller.
			ret.add(new BusinessComponent(nme, id, inactive, this, parent));	
		}
		return ret;
	}
	
	protected ArrayList getBusinessObjectList(NodeBase parent) throws Exception
	{
		String xml = this.getBusinessObjectList(objGuid);
		if (xml == null)
		{
			throw new Exception(INTERNAL_ERROR);
		}
		
		Document doc = this.makeXmlDocument(xml);
		Element root = doc.getDocumentElement();
		String tagName = root.getTagName();
	
		if (tagName.equals(ERROR))
		{
			throw new Exception(root.getAttribute(REASON));
		}
		// Business objects are collected the same way, with inactive ones kept and their flag
		// passed on.
		NodeList boList = root.getElementsByTagName(BUSINESS_OBJECT);
		int numBos = boList.getLength();
		ArrayList ret = new ArrayList(numBos);
		for( int i = 0; i < numBos; i++) 
		{
			Element boElem = (Element)(boList.item(i));
			String nme = Base64Decode(boElem.getAttribute(NAME));
			String id = boElem.getAttribute(ID);
			String inactive = boElem.getAttribute(INACTIVE);
			if (nme == null || id == null || inactive == null)
			{
				throw new Exception(INTERNAL_ERROR);
			}
			ret.add(new BusinessObject(nme, id, inactive, this, parent));	
		}
		return ret;
	}
	
	
	/**
	 * Called by logout only when a session id is held.
	 */
	abstract protected void logout2(String guid);
	

	/**
	 * Must return the session id as plain text on success or XML beginning with "<Error" on
	 * failure; a null return also counts as failure.
	 */
	abstract protected String login2(Map params);
	
	/**
	 * Like the hooks below, it returns XML whose root is either Error with a reason attribute or a
	 * list element, and it returns null for an internal failure.
	 */
	abstract protected String getServiceMethodArgList(String guid, String mthid);
	
	abstract protected String getServiceMethodList(String guid, String bsid);
	
	abstract protected String getBusinessServiceList(String guid);
	
	abstract protected String getIOList(String guid);
	
	abstract protected String getBCFieldList(String guid, String bcID);
	
	abstract protected String getBusinessObjectCompList(String guid, String boID);
	
	abstract protected String getBusinessObjectList(String guid);
	
	/**
	 * On success the returned text goes straight to the caller of process, so it must not begin
	 * with "<Error".
	 */
	abstract protected String process2(String guid, String msgLocation, String in);
	
	abstract protected String getIntegrationComponentList(String guid, String ioID);
	
	abstract protected String getICFieldList(String guid, String icID);

	


	public abstract boolean checkEnvironment();


	
	/**
	 * Resets the session and configuration state to null before the constructor rebuilds the
	 * folders.
	 */
	private final void clearFields()
	{
		this.config = null;
		this.objGuid = null;
		this.folders = null;
	}
	
	protected SiebelProxyBase()
	{
		this.clearFields();
		// The three folders are built in the index order that lookup maps to LOCATION_ROOTS, each
		// holding this proxy.
		this.folders = new IDesignNode[3];
		folders[0] = new BusinessObjectFolder(this);
		folders[1] = new BusinessServiceFolder(this);
		folders[2] = new IntegrationObjectFolder(this);
	}
	
}
