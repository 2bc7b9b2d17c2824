/*
 * Holds the shared constants that name the adapter's design tree, business-component actions,
 * request and response XML tags, storage types and views, and declares the adapter's lifecycle:
 * init, login, logout, design-time lookup and request processing. The *_TYPE and *_ACTION integer
 * constants are positions in the matching arrays, so array order and constant values must change
 * together.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;

import java.util.Map;

public interface ISiebelAdapter {

	/**
	 * Equals the length of LOCATION_ROOTS and SIEBEL_CATEGORIES.
	 */
	public static final int NUMBER_OF_TOP_LEVEL_CATEGORIES = 3;

	public static final String LOCATION_DELIMITER = "/";

	public static final String SIEBEL_REQUEST_ROOT = "Siebel";

	public static final String SIEBEL_RESPONSE_ROOT = "SiebelResponse";

	/**
	 * Joined with LOCATION_DELIMITER, these give "S/BO", "S/BS" and "S/IO", in the same order as
	 * SIEBEL_CATEGORIES.
	 */
	public static final String [] LOCATION_ROOTS = { 
		"S" + LOCATION_DELIMITER + "BO", 
		"S" + LOCATION_DELIMITER + "BS",
		"S" + LOCATION_DELIMITER + "IO" 
	};

	public static final String [] SIEBEL_CATEGORIES = { "Business Object", 
		"Business Service", 
		"Integration Object" };

	/**
	 * The BO_TYPE_* values index LOCATION_ROOTS and SIEBEL_CATEGORIES; for example,
	 * BO_TYPE_INTEGRATION_OBJECT = 2 selects "S/IO" and "Integration Object".
	 */
	public static final int BO_TYPE_BUSINESS_OBJECT = 0;

	public static final int BO_TYPE_BUSINESS_SERVICE = 1;

	public static final int BO_TYPE_INTEGRATION_OBJECT = 2;       

	public static final String GROUP_SUFFIX = "...";

	/**
	 * SiebBCAction uses its index into this array both as the operation name and to choose the
	 * schema shape, so the order must match the BC_ACTION_* values.
	 */
	public static final String [] BC_ACTIONS = { "insert", 
		"update", 
		"delete", 
		"query",
		"queryWithView",
        "queryEx",
		"queryRPC",
		"deleteRPC",
		"updateRPC",
		"insertRPC" };

	/**
	 * For example, BC_ACTION_QUERY_VIEW = 4 selects "queryWithView", the only action whose request
	 * has a view attribute.
	 */
	public static final int BC_ACTION_INSERT = 0;

	public static final int BC_ACTION_UPDATE = 1;

	public static final int BC_ACTION_DELETE = 2;

	public static final int BC_ACTION_QUERY = 3;	

	public static final int BC_ACTION_QUERY_VIEW = 4;

    public static final int BC_ACTION_QUERY_EX = 5;

    public static final int BC_ACTION_QUERY_RPC = 6;

    public static final int BC_ACTION_DELETE_RPC = 7;

    public static final int BC_ACTION_UPDATE_RPC = 8;

    public static final int BC_ACTION_INSERT_RPC = 9;

	// Business Component Input Arguments

	public static final String BUSINESS_COMPONENT_SEARCH_SPEC = "searchspec";

	/**
	 * SiebBCAction uses this as the repeated element name in query and queryWithView responses.
	 */
	public static final String BUSINESS_COMPONENT_RECORD_NAME = "record";

	/**
	 * In query requests, this element may repeat, and its value is limited to the business
	 * component's field names.
	 */
	public static final String BUSINESS_COMPONENT_FIELD_NAME = "field";

	/**
	 * Request element, of the record type, that update, query and queryWithView place before their
	 * other content.
	 */
	public static final String BUSINESS_COMPONENT_SELECT_NAME = "select";

	public static final int BUSINESS_COMPONENT_FULL_FIELD = 0;

	public static final int BUSINESS_COMPONENT_REQ_FIELD = 1;	

	// Business Service Input and Output Arguments

	public static final String BUSINESS_SERVICE_ARGUMENT_TAG = "Param";

	public static final String BUSINESS_SERVICE_RESULTSET_TAG = "Result";	

	public static final String BUSINESS_SERVICE_STATUS_SUCCESS = "success";

	public static final String BUSINESS_SERVICE_STATUS_FAILURE = "failure";	

	public static final String BUSINESS_SERVICE_STATUS_TAG = "status";

	public static final String BUSINESS_SERVICE_REASON_TAG = "reason";

	// Property Storage Types

	public static final String STORAGE_TYPE_PROPERTY = "Property";	

	public static final String STORAGE_TYPE_HIERARCHY = "Hierarchy";	

	public static final String STORAGE_TYPE_VALUE = "Value";

	public static final String STORAGE_TYPE_TYPE = "Type";	

	/**
	 * Same name as the required view attribute that SiebBCAction writes into the queryWithView
	 * request schema.
	 */
	public static final String BUSINESS_COMPONENT_VIEW = "view";		

	/**
	 * Offered as the allowed values of that view attribute and listed under "Available Views" in
	 * the properties of the queryWithView action.
	 */
	public static final String BUSINESS_COMPONENT_VIEWS [] =
		{ "SalesRepView", "ManagerView", "PersonalView", "AllView", "NoneSetView", 
		"OrganizationView", "ContactView", "GroupView", "CatalogView", "SubOrganizationView"
	};

	/**
	 * Default namespace of the properties document that SiebBCAction.properties builds.
	 */
	public static final String PROPERTY_NAMESPACE  
		= "urn:schemas-melnero-com:dec2002:adapters:properties";

	void init(IConfig config) throws IllegalArgumentException;	

	void login(Map properties) throws Exception;

	void logout();
    
    IDesignNode lookup(String location);
	
	String process(String request_data, 
					IContext context, 
					String properties) throws Exception;
	
	String getDescriptorOption();
	
    String getDescriptorGroups();    

    IDesignNode[] getSiebelCategories();
}
