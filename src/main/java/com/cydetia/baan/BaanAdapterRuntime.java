/*
 * Turns XML business documents, each naming an entity in its NOUN and an action in its VERB, into
 * SQL run over JDBC, and turns query results back into XML. init loads a data dictionary resource
 * and builds an inverted copy keyed by table and column for the outbound direction. It also opens
 * the shared connection, so it must run before process. For each request, process resets the
 * per-request flags and calls generateSQL. generateSQL walks the dictionary entries for the noun,
 * uses getInputNode to pull values from the input, and builds INSERT, UPDATE, SELECT or DELETE
 * text. SELECT results are rebuilt under a new DATAAREA by buildResponse and findOrCreateNode,
 * except that CREDITHISTORY and CUSTOMERDETAILS GETs go to CreditHistory and CustomerDetails,
 * which read customer values that generateSQL leaves in fields.
 */
package com.cydetia.baan;

import com.cydetia.adapters.AdapterException;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class BaanAdapterRuntime {

	private static final String DB_PART_URL = "jdbc:odbc:";
	/**
	 * Named in the error text when the class given by the DataBaseDriver parameter cannot be
	 * loaded; the class actually loaded is the configured one.
	 */
	private static final String DB_ODBC_BRIDGE =  "sun.jdbc.odbc.JdbcOdbcDriver";
	
	/**
	 * Element names looked up in input documents and created in responses; NOUN and VERB carry
	 * their content in a "value" attribute.
	 */
	private static final String NODE_NOUN = "NOUN";
	private static final String NODE_VERB = "VERB";
	private static final String NODE_DATAAREA = "DATAAREA";

	/**
	 * Compared case-insensitively against the VERB node's value attribute, so "create" and
	 * "CREATE" take the same path.
	 */
	private static final String VERB_CREATE = "CREATE";
	private static final String VERB_SYNC = "SYNC";
	private static final String VERB_GET = "GET";
	private static final String VERB_DELETE = "DELETE";
	
	/**
	 * Attribute names read from dictionary entries and from input nodes that a qualified path
	 * token must match.
	 */
	private static final String ATTR_COLUMN = "column";
	private static final String ATTR_INDEX = "index";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_TABLE = "table";
	private static final String ATTR_BASE = "base";
	private static final String ATTR_NODE = "node";
	private static final String ATTR_BOD = "bod";
	private static final String ATTR_QUALIFIER = "qualifier";
	private static final String ATTR_LENGTH = "length";
	
	private static final String TYPE_STRING = "string";
	private static final String TYPE_NUMERIC = "numeric";
	private static final String TYPE_BINARY = "binary";
	
	/**
	 * Attribute carried from each dictionary table entry into the reversed dictionary, where
	 * buildResponse reads it as the base node name.
	 */
	private static final String ATTR_ROOTNAME = "rootname";

	/**
	 * Only LEFT_JUSTIFY is compared against; any other non-null justify value pads on the left,
	 * which right-justifies the value.
	 */
	private static final String RIGHT_JUSTIFY = "right";
	private static final String LEFT_JUSTIFY = "left";	
	private static final String JUSTIFICATION = "justify";
	private static final String INDEX = "indexno";
	private static final String INDEXSIZE = "indexsize";	

	private ILogger logger;
	private String destination;
	private String username, password;
	private String databaseDriver;
	private String databaseUrl;
	/**
	 * Shared connection opened by init and used by executeQuery, executeSQL, UpdatImpact,
	 * HardcodedValues and the outer invoice query of CreditHistory.
	 */
	public Connection dbConn;
	/**
	 * Holds the statement most recently created by executeQuery or executeSQL so that process can
	 * close it after building the response; the credit history and customer details paths never
	 * assign it, so process skips the close for them.
	 */
	public Statement statement;
	/**
	 * Set from the first root attribute starting with "xmlns:"; process resets it, prefix and uri
	 * at the start of every request.
	 */
	private boolean namespace_present;
	private String prefix;
	private String uri;
	/**
	 * Parsed dictionary whose root children are named after nouns and carry table, base and
	 * rootname attributes; their children are named by dotted input paths and carry column, type,
	 * key, justify and length attributes.
	 */
	private IDocument dataDictionary;
	/**
	 * Reversed dictionary built once by init: root children named by lowercase table name, with
	 * column children named by uppercase column name whose node attribute holds the dotted input
	 * path.
	 */
	private IDocument outboundDictionary;
	/**
	 * Lowercase table name set by the most recent generateSQL call; buildResponse and
	 * CreditHistory read it, so SQL must be generated before either runs.
	 */
	private String workingTable;
	private FormatQry FormatQuery;
	private UpdatImpact UpdateImpact;
	private boolean salesCreate;
	/**
	 * Order number returned by HardcodedValues.salesRequired during a SALESORDER CREATE; process
	 * writes it into the output's SALESORDID node.
	 */
	private String actual_orno;
	private boolean creditHistory;
	private boolean customerDetails;
	/**
	 * Emptied at the start of every generateSQL call and filled from the t_cuno and t_nama input
	 * columns for a CUSTOMERDETAILS GET; CustomerDetails needs at least one to be non-empty.
	 */
	private String detailsCustomer,detailsCustomer_name;
	/**
	 * Filled from the t_cuno and t_fyer columns while generating SQL for a CREDITHISTORY GET and
	 * read by CreditHistory to select that customer's invoices for that fiscal year.
	 */
	private String creditCustomer;
	private int creditFiscalYear;

	/**
	 * Must run once before process: it sets the logger, parses the dictionary resource found next
	 * to this class, builds the reversed dictionary, reads DataBaseDriver, DataBaseURL, user and
	 * password from parmMap, and opens dbConn; UpdatImpact is created last because it needs the
	 * open connection.
	 */
	public void init(ILogger logger, Map parmMap) {

		//Set logs
		this.logger = logger;
		FormatQuery = new FormatQry(logger);

		logger.info("BaanAdapter initializing...");
		logger.debug(new StringBuffer("parameters length... ").append(parmMap.size()).toString());

		// Read the Data Dictionary
		logger.debug("Just about to load DD....");
		try {
			URL url = getClass().getResource("Baan_Data_Dictionary.xml");
			InputStream input = getClass().getResourceAsStream("Baan_Data_Dictionary.xml");


			// Both the URL lookup and the stream come from the same resource name; a missing
			// resource is reported here before the stream is read.
			if (url == null) {
				logger.fatal("unable to read the Baan_Data_Dictionary.xml");
				throw new IllegalArgumentException("unable to read the Baan_Data_Dictionary.xml");
			}

			byte [] bytes = loadBytesFromStream(input);

			// Decodes the bytes with the platform default charset.
			String xml = new String(bytes);
			dataDictionary = new XmlDocument(xml);

			// reverseDataDictionary rewrites the document it is given, so it works on a fresh
			// document parsed from the dictionary's XML, which leaves dataDictionary intact for
			// generateSQL.
			IDocument tempDictionary = new XmlDocument();
			tempDictionary.setRootXML(dataDictionary.getRootXML());
			outboundDictionary = reverseDataDictionary(tempDictionary);
		}

		catch (Exception e) {
			// Any failure above, including the missing-resource IllegalArgumentException, is
			// replaced by one IllegalStateException, which stops initialization before a
			// connection is attempted.
			IllegalStateException wrappedE = new IllegalStateException("Problem parsing Baan dictionaries.");
			logger.info("Problem parsing Baan dictionaries.");
			logger.fatal(wrappedE.getMessage(), e);
			throw wrappedE;
		}

		// Create Connection to Baan database
		databaseDriver=(String)parmMap.get("DataBaseDriver");
		databaseUrl=(String)parmMap.get("DataBaseURL");

		// Get Username/Password DB parameters
		username = (String) parmMap.get("user");
		password = (String) parmMap.get("password");
		
		logger.debug("BaanAdapter Data Dictionary Loaded");

		String url=null;
		try {
 			
 		    // Loading the driver class lets DriverManager find it for the URL; both failure kinds
 		    // surface as IllegalArgumentException.
 		    Class.forName(databaseDriver);
 		    url = databaseUrl;
 			dbConn = DriverManager.getConnection(url, username, password);

		} catch (ClassNotFoundException cnfe) {
			String msg = "Error:  Can not find jdbc driver : " + DB_ODBC_BRIDGE;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		} catch (SQLException sqle) {
			String msg = new StringBuffer("Error: Can not connect to ").append(url).append(", ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		UpdateImpact = new UpdatImpact(logger, FormatQuery, dbConn, dataDictionary);
		logger.debug(new StringBuffer("BaanAdapter Successfully connected to ").append(url).toString());
		logger.debug("BaanAdapter initialised");
	}

	/**
	 * Reads a whole file, trimming each line and joining the lines without separators before
	 * parsing. For example, "<a>" on one line and "  text</a>" on the next become "<a>text</a>". A
	 * missing file or a read error raises IllegalArgumentException.
	 */
	private final IDocument loadXML(String fileName) throws Exception {
		File inputFile = new File(fileName);
		String msg, line;
		
		if (!inputFile.exists()) {
			msg = new StringBuffer("Error : can not find xml file : ").append(fileName).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		// Load the xml string
		String contents = "";
		try {
			Reader input = new FileReader(inputFile);
			BufferedReader buffer = new BufferedReader(input);

			line = "";
			while ((line = buffer.readLine()) != null) {
				contents = new StringBuffer().append(contents).append(line.trim()).toString();
			}
			buffer.close();
			input.close();
		} catch (IOException ioe) {
			msg = new StringBuffer("Error : Problem reading xml file : ").append(fileName).append(", ").append(ioe.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		return new XmlDocument(contents);
	}


	/**
	 * Inverts the dictionary for result parsing. Each noun entry is replaced by a node named after
	 * its lowercased table attribute, with bod holding the noun. Each column child becomes a node
	 * named after its uppercased column attribute, with node holding the original dotted path;
	 * type, justify and length are copied from the table entry. For example, an entry X with
	 * table="ABC" and a child A.B with column="t_x" becomes abc (bod="X") holding T_X
	 * (node="A.B"). The case changes match the lowercase workingTable and the uppercased metadata
	 * column names used in buildResponse.
	 */
	private final IDocument reverseDataDictionary(IDocument dictionary) {
		INode root = dictionary.getRootTree();
		INode rTableNode, rColumnNode, tableNode, columnNode;
		ListIterator tables, columns;

		tables = root.getAllChildren().listIterator();
		while (tables.hasNext()) {
			tableNode = (INode)tables.next();
			rTableNode = dictionary.createNode(tableNode.getAttribute(ATTR_TABLE).toLowerCase());
			rTableNode.setAttribute(ATTR_BOD, tableNode.getName());
			rTableNode.setAttribute(ATTR_BASE, tableNode.getAttribute(ATTR_BASE));
			rTableNode.setAttribute(ATTR_ROOTNAME, tableNode.getAttribute(ATTR_ROOTNAME));

			columns = tableNode.getAllChildren().listIterator();
			while (columns.hasNext()) {
				columnNode = (INode)columns.next();
				rColumnNode = dictionary.createNode(columnNode.getAttribute(ATTR_COLUMN).toUpperCase());
				rColumnNode.setAttribute(ATTR_NODE, columnNode.getName());
				rColumnNode.setAttribute(ATTR_TYPE, tableNode.getAttribute(ATTR_TYPE));
				rColumnNode.setAttribute(JUSTIFICATION, tableNode.getAttribute(JUSTIFICATION));
				rColumnNode.setAttribute(ATTR_LENGTH, tableNode.getAttribute(ATTR_LENGTH));
				rTableNode.setLastChildNode(rColumnNode);
			}
			// The original entry is cut out and the reversed one appended at the end of the root,
			// so the returned document holds the reversed form of every entry.
			tableNode.snipNode();
			root.setLastChildNode(rTableNode);
		}
		return dictionary;
	}

	/**
	 * Handles one request. It resets the flags, generates SQL, and chooses the path: for SELECT
	 * text, CreditHistory, CustomerDetails or a plain query plus buildResponse; for anything else,
	 * an update that must affect at least one row, with the input echoed back. Any failure is
	 * rethrown as AdapterException with the SERVER code.
	 */
	public void process(IDocument docIn, IDocument docOut) throws AdapterException {

		Iterator attrs;
        ResultSet result;
        String name, sql, attrName;
        int idx;
        logger.info("trace - entering in to process");
		prefix = null;
		namespace_present = false;
		uri = null;
		salesCreate=false;
		creditHistory=false;
		customerDetails=false;

		INode root = docIn.getRootTree();

		//Check for prefix and namespace mapping
		//example : iwse:amVerb
		attrs = root.getAttributeNames();
		while (attrs != null && attrs.hasNext()) {
			attrName  = (String)attrs.next();
			if (attrName.startsWith("xmlns:")) {
				int length = attrName.length();
				prefix = attrName.substring(6,length);
				uri = root.getAttribute(attrName);
				break;
			}
		}

		if (uri != null) {
			namespace_present = true;
		}

		//Handle the case where the verb maybe is iwse:amVerb, convert it to amverb only
		name = root.getName();
		idx = name.indexOf(":");
		// A root name such as "iwse:amVerb" contains a colon after position 0, so its prefixes are
		// removed before the document is used; a name with no colon is left alone.
		if (idx > 0) {
			root.removeNamePrefixes();
		}

		//Generate the SQL
		sql = generateSQL(docIn);
		logger.debug(new StringBuffer("Method Generated SQL: ").append(sql).toString());
        try
		{
    		// Now Execute it
			if(sql.startsWith("SELECT"))
			{
             // These flags were set by generateSQL above; when either is set, the generated SELECT
             // text is not executed and the specialised method runs its own queries.
             if(creditHistory==true)
               {
               docOut.setRootXML(CreditHistory(docIn).getRootXML());
               }
              else if(customerDetails==true)
                   {
                   docOut.setRootXML(CustomerDetails(docIn).getRootXML());

                   }
              else
                 {
                result = executeQuery(sql);
                docOut.setRootXML(buildResponse(result, docIn).getRootXML());
                 }
			}
			else
			{
				logger.debug("Executing update ");
				executeSQL(sql);
				// Inserts, updates and deletes return the input document unchanged as the
				// response.
				docOut.setRootXML(docIn.getRootXML());
			}

			// actual_orno is assigned only in the SALESORDER CREATE branch of generateSQL, which
			// is also the only case that sets salesCreate, so the length check never reads a value
			// left from an earlier request.
			if((salesCreate==true) && (actual_orno.length()>0))
		      {
		      attachSalesOrdertoOutput(docOut);
		      }
		    else
		       logger.debug("trace - not so create");

			// CreditHistory and CustomerDetails close their own connections and never set
			// statement, so it is only closed on the paths that created it.
			if((creditHistory==false)&&(customerDetails==false))
			{
			 statement.close();
			}
			logger.info("Execution successful");
			logger.debug(docOut.getRootXML());
		}
		catch (Exception e) {
			// The statement is closed on failure too, and a close error is ignored so that the
			// original exception is the one reported.
			try {
				if((creditHistory==false)&&(customerDetails==false))
				{
				 statement.close();
				}
			} catch (SQLException sqle) {}

			logger.error("Problem executing SQL.", e);
			e.printStackTrace();
			throw new AdapterException("Problem executing SQL. ", AdapterException.SERVER, e);
		}
	}

	/**
	 * Builds the SQL text for the request and records the request-specific fields as a side
	 * effect. Each dictionary child of the noun entry names an input path; every value found is
	 * formatted by FormatQry and sorted into insert columns and values, SYNC assignments, or key
	 * conditions for WHERE. Nouns with extra rules go through HardcodedValues for CREATE or
	 * UpdatImpact for SYNC. An unknown verb returns the empty string.
	 */
	private final String generateSQL(IDocument input) {
		String sql, table, column, value, isKey, type, nodeName, noun, verb, justify, paddedValue;
		StringTokenizer tokens;
		INode inputNode, valChild, dictNode;
		Vector columns, values, updates, wheres;
		Iterator dictionaryIterator, it;
		HardcodedValues val;
		int keyLength;
		sql = "";
		detailsCustomer="";
		detailsCustomer_name="";

		columns = new Vector(0);
		values = new Vector(0);
		updates = new Vector(0);
		wheres = new Vector(0);

		input.getRootTree();
		// NOUN and VERB are located by name anywhere under the root and must both carry a value
		// attribute, otherwise IllegalArgumentException is thrown.
		noun = input.getRootTree().findNodeByName(NODE_NOUN).getAttribute("value");
		verb = input.getRootTree().findNodeByName(NODE_VERB).getAttribute("value");

		if (noun == null || verb == null) {
			String msg = "Error:  Input File's NOUN and VERB values should not be null";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		logger.info(new StringBuffer("trace - input file ").append(input.getRootXML()).toString());
		logger.debug(new StringBuffer("trace - noun, ATTR_TABLE ").append(noun).append(" " + ATTR_TABLE).toString());
		logger.info(new StringBuffer("trace - datadict root tree ").append(dataDictionary.getRootTree()).toString());
		logger.info(new StringBuffer("trace - datadictionary ").append(dataDictionary.getRootXML()).toString());
		logger.debug(new StringBuffer("trace - datadict root tree find node by name - ").append(dataDictionary.getRootTree().findNodeByName(noun)).toString());
		// These flags steer process: a SALESORDER CREATE attaches the new order number, and
		// CREDITHISTORY or CUSTOMERDETAILS with GET switch to the specialised readers.
		if((noun.equalsIgnoreCase("SALESORDER")) && verb.equalsIgnoreCase(VERB_CREATE))
		{
		salesCreate=true;
		logger.debug("trace - sales create is true");
		}
        else
		logger.debug(new StringBuffer("trace - salesCreate is false noun,verb ").append(noun).append(',').append(verb).toString());

		if(noun.equalsIgnoreCase("CREDITHISTORY") && verb.equalsIgnoreCase(VERB_GET))
		{
			creditHistory=true;
			logger.debug("trace - credit history is true");
		}
		if(noun.equalsIgnoreCase("CUSTOMERDETAILS") && verb.equalsIgnoreCase(VERB_GET))
		{
			customerDetails=true;
			logger.debug("trace - customer details is true");
		}

		// The dictionary entry is looked up by the noun as given in the input; its table
		// attribute, lowercased, becomes both the SQL table and workingTable.
		table = dataDictionary.getRootTree().findNodeByName(noun).getAttribute(ATTR_TABLE).toLowerCase();
        workingTable = table;
        logger.debug(new StringBuffer("trace - working table ").append(workingTable).toString());
		dictionaryIterator = dataDictionary.getRootTree().findNodeByName(noun).getAllChildren().listIterator();

		// Loop through all nodes
		while (dictionaryIterator.hasNext()) {

			dictNode = (INode)dictionaryIterator.next();
			logger.debug(new StringBuffer("trace - dict node ").append(dictNode).toString());
			nodeName = dictNode.getName();
			logger.debug(new StringBuffer("trace - node Name ").append(nodeName).toString());
			//Lookup the Baan value from the input
			tokens = new StringTokenizer(nodeName, ".");
			logger.debug(new StringBuffer("trace - total tokens ").append(tokens.countTokens()).toString());
			inputNode = getInputNode(input.getRootTree(), tokens);
			logger.debug(new StringBuffer("trace - input node ").append(inputNode).toString());

			// A dictionary column with no matching input node is skipped, so only the fields
			// present in the input reach the SQL.
			if (inputNode == null) {
				continue;
			}

			value = "";
			// When the node has VALUE children, the loop leaves the last child's value in place;
			// otherwise the node's own text is used.
			List valueNodes = inputNode.getAllChildren("VALUE");
			if (valueNodes.size() == 0) {
				value = inputNode.getValue();
			} else {
				it = valueNodes.iterator(); 
				while(it.hasNext())
				{
					valChild = (INode)it.next();
					value = valChild.getValue();
				}
			}
			// A null value skips the column, while an empty string is kept and formatted like any
			// other value.
			if (value == null) { continue; }

			// Mapping, if necessary
			column = (dictNode.getAttribute(ATTR_COLUMN)).toLowerCase();
			type =  (dictNode.getAttribute(ATTR_TYPE)).toLowerCase();
			isKey = dictNode.getAttribute(ATTR_KEY);
			justify = dictNode.getAttribute(JUSTIFICATION);
			dictNode.getAttribute("indexno");
			dictNode.getAttribute("indexsize");

			// Apend to each of the Vectors, if necessary
			if (verb.equalsIgnoreCase(VERB_CREATE)) {
				paddedValue=value;
				columns.add(column);
				logger.debug("trace - enetered inside verb create ");
				if(justify != null)
				{
				logger.debug("trace - justify is not equal to null");
				keyLength = Integer.parseInt(dictNode.getAttribute(ATTR_LENGTH));
				logger.debug(new StringBuffer("trace - key length ").append(keyLength).toString());
				if(justify.equals(LEFT_JUSTIFY))
				{
					 while (paddedValue.length() < keyLength)
		                 paddedValue = new StringBuffer().append(paddedValue).append(' ').toString();
				}
				else
				{
					 while (paddedValue.length() < keyLength)
					  paddedValue = new StringBuffer(" ").append(paddedValue).toString();
				}
				}
				
				logger.debug(new StringBuffer("trace - type, paddedValue").append(type).append(' ').append(paddedValue).toString());				
				values.add(FormatQuery.formatValue(type, paddedValue,null));
			}
			// For SYNC, every column not marked key="true" becomes a "column = value" assignment
			// using the unpadded value.
			if (verb.equalsIgnoreCase(VERB_SYNC) && (isKey == null || !isKey.equals("true"))) {
				updates.add(new StringBuffer().append(column).append(" = ").append(FormatQuery.formatValue(type, value,null)).toString());
			}
			// Key values for SYNC, GET and DELETE are padded the same way as for CREATE before
			// they go into WHERE conditions, so they compare equal to the fixed-width stored keys.
			if (verb.equalsIgnoreCase(VERB_SYNC) || verb.equalsIgnoreCase(VERB_GET) || verb.equalsIgnoreCase(VERB_DELETE)) {

						paddedValue=value;
				  if(justify != null)
				  {
					   keyLength = Integer.parseInt(dictNode.getAttribute(ATTR_LENGTH));
		                 if((dictNode.getAttribute(JUSTIFICATION)).equals(LEFT_JUSTIFY))
		                 {
		                     while (paddedValue.length()<keyLength)
		                     paddedValue=new StringBuffer().append(paddedValue).append(' ').toString();
		                 }
		                 else
		                 {
		                     while (paddedValue.length() < keyLength)
		                     paddedValue = new StringBuffer(" ").append(paddedValue).toString();
		                 }
				   }

				   // For a CREDITHISTORY GET, the customer and fiscal year are taken from the
				   // t_cuno and t_fyer columns, whether or not they are keys; the fiscal year text
				   // must parse as an int.
				   if(creditHistory!=false)
			   		{
			   			logger.debug(new StringBuffer("trace - before assigning customer id ").append(column).append(' ').append(paddedValue).toString());
			   			if(column.equalsIgnoreCase("t_cuno") )
			   			{
			   			 logger.debug("trace - customer = true");
				 		 creditCustomer=paddedValue.toString();
						 }
			   			else if(column.equalsIgnoreCase("t_fyer"))
						 {
						 logger.debug(new StringBuffer("trace - fiscl year is ").append(paddedValue).append(" column ").append(column).toString());
						 creditFiscalYear=Integer.parseInt(paddedValue);
						 }													
				 		 logger.debug(new StringBuffer("trace - custid,fiscal year ").append(creditCustomer).append(' ').append(creditFiscalYear).toString());
				 	}

				   // For a CUSTOMERDETAILS GET, the padded t_cuno and t_nama values are kept for
				   // CustomerDetails, which looks the customer up by id first and otherwise by
				   // name.
				   if(customerDetails!=false)
				   {
				   		logger.debug(new StringBuffer("trace - before assigning customer id ").append(column).append(' ').append(paddedValue).toString());
				   		if(column.equalsIgnoreCase("t_cuno"))
				   		{
						  logger.debug("trace - customer = true");
						  detailsCustomer=paddedValue.toString();
						}
				   		if(column.equalsIgnoreCase("t_nama"))
				   		{
						  logger.debug("trace - customer name = true");
						  detailsCustomer_name=paddedValue.toString();
						}
				  	 	logger.debug(new StringBuffer("trace - custid,name ").append(detailsCustomer).append(',').append(detailsCustomer_name).toString());
				   }
				  	logger.debug("ADDING KEY TO WHERES");
				   // Only columns with key="true" (in any case) become WHERE conditions; a GET or
				   // DELETE without keys in the input gets an empty condition list.
				   if (isKey != null && isKey.equalsIgnoreCase("true"))
				   {
				   wheres.add(new StringBuffer().append(column).append(" = ").append(FormatQuery.formatValue(type, paddedValue,null)).toString());
				   }
			}
		}

        // For CREATE, the matching HardcodedValues method receives the collected lists and the
        // code continues with that object's columns and values fields in their place. For
        // SALESORDER, salesRequired also returns the order number kept in actual_orno. Other nouns
        // insert exactly the columns taken from the input.
        if (verb.equalsIgnoreCase(VERB_CREATE))
        {
            val = new HardcodedValues(dbConn);
			val.setLogger(logger);
			logger.debug("trace - verb equals create");
			if (noun.equalsIgnoreCase("SALESORDER"))
			{
			actual_orno="";
			actual_orno=val.salesRequired(columns, values);
			logger.debug(new StringBuffer("trace - actual orno after calling salesrequ ").append(actual_orno).toString());
			columns=val.columns;
			values=val.values;
			}
            else if (noun.equalsIgnoreCase("ITEM"))
            {
            val.itemRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("INVENTORY"))
            {
            val.invRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("CUSTOMER"))
            {
            val.custRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("BOM"))
            {
            val.BOMRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("PURCHASEORDER"))
            {
            val.purchaseRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("SALESLINE"))
            {
		logger.debug("entered in to sales order line");
             val.salesLineRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("SALESADDRESS"))
            {
		logger.debug("entered in to sales address");
             val.salesAddressRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("EDIRECIEVEDMSGS"))
            {
		logger.debug("entered in to edi received msgs");
             val.EDIRecievedMSGSRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
            else if (noun.equalsIgnoreCase("SALESACKCODES"))
            {
             val.salesACKCodesRequired(columns, values);
             columns=val.columns;
			values=val.values;
            }
			sql = FormatQuery.formatInsert(table, columns, values);
        }
		else if (verb.equalsIgnoreCase(VERB_SYNC))
		{
			// UpdatImpact may return complete SQL for nouns with special rules; null or empty
			// text, and any noun not listed here, falls back to a plain UPDATE built from the
			// assignments and key conditions.
			if (noun.equalsIgnoreCase("SALESORDER"))
			{
				sql = UpdateImpact.checkSalesUpdateImpact(table, updates, wheres);
			} else if (noun.equalsIgnoreCase("ITEM"))
			{
				sql = UpdateImpact.checkItemUpdateImpact(table, updates, wheres);
			} else if (noun.equalsIgnoreCase("INVENTORY"))
			{
				sql = UpdateImpact.checkInventoryUpdateImpact(table, updates, wheres);
			} else if (noun.equalsIgnoreCase("CUSTOMER"))
			{
				sql = UpdateImpact.checkCustomerUpdateImpact(table, updates, wheres);
			} else if (noun.equalsIgnoreCase("BOM"))
			{
				sql = UpdateImpact.checkBOMUpdateImpact(table, updates, wheres);
			} else if (noun.equalsIgnoreCase("PURCHASEORDER"))
			{
				sql = UpdateImpact.checkPurchaseUpdateImpact(table, updates, wheres);
			} else if (noun.equalsIgnoreCase("SALESLINE"))
                   {
                   logger.debug("trace - entered inside salesline sync");
			       sql= UpdateImpact.checkSalesLineUpdateImpact(table,updates,wheres);
                   }
			else if (noun.equalsIgnoreCase("SALESADDRESS"))
			    sql=UpdateImpact.checkSalesAddressUpdateImpact(table,updates,wheres);
			else if (noun.equalsIgnoreCase("EDIRECIEVEDMSGS"))
			    sql=UpdateImpact.checkEDIRecievedMSGSUpdateImpact(table,updates,wheres);
			else if (noun.equalsIgnoreCase("SALESACKCODES"))
			    sql=UpdateImpact.checkSalesACKCodesUpdateImpact(table,updates,wheres);			
			if (sql == null || sql.length() == 0)
			{
				sql = FormatQuery.formatUpdate(table, updates, wheres);
			}
			System.out.println(new StringBuffer("UPDATE SQL = ").append(sql).toString());
		} else if (verb.equalsIgnoreCase(VERB_GET))
		{
			sql = FormatQuery.formatSelect(table, wheres);
		} else if (verb.equalsIgnoreCase(VERB_DELETE))
		{
			sql = FormatQuery.formatDelete(table, wheres);
		}

		return sql;
	}

	/**
	 * Resolves a dotted input path recursively, consuming one token per level from the current
	 * node. A token such as NAME-1-SOLDTO-_ is split into index, qualifier and type, and the first
	 * child named NAME whose attributes match is chosen, where "_" matches anything. A qualified
	 * token needs all three parts or nextToken throws. A plain token uses findNodeByName. A failed
	 * match returns null, and a null node stays null for the rest of the path.
	 */
	public INode getInputNode(INode currentNode, StringTokenizer tokens) {

		String currentToken, qualifiers, index, qualifier, type, childIndex, childQualifier, childType;
		StringTokenizer qualifingTokens;
		int pos;
		List children;
		Iterator it;
		boolean foundNode;

		currentToken = tokens.nextToken();
		foundNode = false;

		if (currentNode != null)
        {
            pos = currentToken.indexOf('-');
			if (pos > -1)
            {
				//Found a token with a qualifier, break it apart and loop through all the child nodes
				//checking for a qualifier match
				qualifiers = currentToken.substring(pos+1,currentToken.length());
				qualifingTokens = new StringTokenizer(qualifiers,"-");
				index = qualifingTokens.nextToken();
				qualifier = qualifingTokens.nextToken();
				type = qualifingTokens.nextToken();
				children = currentNode.findAllByName(currentToken.substring(0,pos), null);
				it = children.listIterator();
				while (it.hasNext())
                {
					currentNode = (INode)it.next();
					childIndex = currentNode.getAttribute(ATTR_INDEX);
					childQualifier = currentNode.getAttribute(ATTR_QUALIFIER);
					childType = currentNode.getAttribute(ATTR_TYPE);
					if ((index.equals("_") || index.equals(childIndex)) &&
						(qualifier.equals("_") || qualifier.equals(childQualifier)) && 
						(type.equals("_") || type.equals(childType))) {
						// Found a match exit the while loop with a valid currentNode
							foundNode = true;
						break;
					}
				}

				// Didn't find a match return null
				if (!foundNode) {
					return null;
				}
			} else {
				currentNode = currentNode.findNodeByName(currentToken);
			}
			if (tokens.hasMoreTokens()) {
				currentNode = getInputNode(currentNode, tokens);
			}
		}
		return currentNode;
	}

	/**
	 * The scrollable, read-only statement is kept in the statement field so process can close it
	 * after buildResponse has read the rows; SQL errors become IllegalArgumentException.
	 */
	public ResultSet executeQuery(String query) {
					
		try {		
			statement = dbConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			return statement.executeQuery(query);						
			
		} catch (SQLException sqle) {
			String msg = new StringBuffer("Error:  Failed to execute query, ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);			
		}
		
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE on dbConn. Zero affected rows counts as a failure, so a
	 * SYNC or DELETE whose keys match nothing raises IllegalArgumentException like an SQL error
	 * does.
	 */
	private final void executeSQL(String sql) {

		int rowsAffected = 0;

		try {			
				statement = dbConn.createStatement();
				System.out.println("Statement created");
				rowsAffected=statement.executeUpdate(sql);
				System.out.println(new StringBuffer("Statement Executed rows affected=").append(rowsAffected).toString());		

        if(rowsAffected < 1){		
				String msg = "Error: No rows affected";			
				logger.error(msg);
				throw new IllegalArgumentException(msg);
				}

		} catch (SQLException sqle) {

			String msg = new StringBuffer("Error:  Failed to execute query, ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Rebuilds a SELECT result as XML. The response starts as a copy of the input; its DATAAREA is
	 * cut out and a new one is appended at the end of the root. Each row's columns are looked up
	 * by uppercase name in the reversed dictionary, and non-blank values are placed at their
	 * dotted paths under a scratch TEMP_DATAAREA. The first element built there is moved into
	 * DATAAREA. No rows at all raises IllegalArgumentException.
	 */
	private final IDocument buildResponse(ResultSet rs, IDocument inpDoc) {

		ResultSetMetaData rsmd;
		String fullnodename, value;
		int i, noOfColumns;
		InputStream binaryStream;
		INode tableRoot;
	    IDocument response = null;

		try
		{
			boolean hasNode = false;
			tableRoot = outboundDictionary.getRootTree().findNodeByName(workingTable);
			logger.debug(new StringBuffer("trace- get table root of working table ").append(tableRoot).append(' ').append(workingTable).toString());
			boolean foundRow = false;
			INode ddroot;
			ddroot = outboundDictionary.getRootTree().findNodeByName(workingTable);
			logger.debug(new StringBuffer("trace- ddroot ").append(ddroot).toString());
			logger.debug(new StringBuffer("outbound dic: ").append(outboundDictionary.getRootXML()).toString());			
			logger.debug(new StringBuffer("trace - inp doc: ").append(inpDoc.getRootXML()).toString());			
			// get the name of the base node e.g. OrderHeader, Items, Artics, Transaction etc.
			String basenodename = ddroot.getAttribute( ATTR_ROOTNAME );
			logger.debug(new StringBuffer("trace- base node name ").append(basenodename).toString());
		    
			// The input is copied so the output keeps its control sections; only DATAAREA is
			// replaced.
			response = new XmlDocument();
		    response.setRootXML(inpDoc.getRootXML());
			
			// loop through column entries
			ddroot = ddroot.getFirstChildNode();
			logger.debug(new StringBuffer("trace - ddroot ").append(ddroot).toString());
			INode dataArea = response.createNode(NODE_DATAAREA);

			rsmd = rs.getMetaData();
			noOfColumns = rsmd.getColumnCount();
			logger.debug(new StringBuffer("NO OF COLUMNS: ").append(noOfColumns).toString());

            if(rs.wasNull())
            {
             	logger.debug("\n\n\n\nERRROR - RESULT SET IS EMPTY");
            }

		    INode dataAreaNode = response.getRootTree().findNodeByName(NODE_DATAAREA);
            
		    dataAreaNode.snipNode();
			// Loop until the end of the recordset
			while (rs.next()) 
			{
				logger.debug("trace - inside the record next");
				foundRow = true;

                fullnodename="";
                value="";
                Vector vt = new Vector();

				//loop for individual column within a given row
				for (i=1;i<=noOfColumns;i++)
				{

		
					String columnName=rsmd.getColumnName(i).toUpperCase();
					int columnType=rsmd.getColumnType(i);
					logger.debug(new StringBuffer("column name , column type ").append(columnName).append(" , ").append(columnType).toString());
					// Each value is converted to text by JDBC type. Dates and timestamps use
					// java.sql.Date text, BINARY yields only the number read from the first byte
					// of the stream, and other types use getString.
					switch(columnType)
					{
					case Types.SMALLINT:
						value=Integer.toString(rs.getInt(i));
						break;
					case Types.INTEGER:
						value=Integer.toString(rs.getInt(i));
						break;
					case Types.BIGINT:
						value=Integer.toString(rs.getInt(i));
						break;
					case Types.FLOAT:
						value=Float.toString(rs.getFloat(i));
						break;
					case Types.DATE:
						logger.debug("trace - date encountered");
						value=rs.getDate(i).toString();
						break;
					case Types.TIMESTAMP:
						logger.debug("trace - date encountered");
						value=rs.getDate(i).toString();
						break;
					case Types.VARCHAR:
						value=rs.getString(i);
						break;
					case Types.BINARY:
						binaryStream=rs.getBinaryStream(i);
						value = new StringBuffer().append(binaryStream.read()).toString();
						break;
					case Types.CHAR:
						value=rs.getString(i);
						break;						
					default:
						value=rs.getString(i);
					}
					
					logger.debug(new StringBuffer("trace - value of field ").append(value).toString());					


					//need to find the corresponding baan node for this column name
                  hasNode = false;
                  if(ddroot.findNodeByName(columnName)!=null)
                  hasNode = true;

                  // Columns without a reversed dictionary entry and null or blank values produce
                  // no element; kept values are trimmed.
                  if(hasNode & value != null && !(value.trim().equals(""))) 
                  {
					fullnodename = ddroot.findNodeByName(columnName).getAttribute("node");
                    logger.debug(new StringBuffer("trace - full node name ").append(fullnodename).toString());                    
                    XMLData xml = new XMLData();
                    xml.path = fullnodename;
                    xml.value = value.trim();
                    vt.add(xml);
                  }
				}
				// Each row gets its own scratch node, so a path shared by two rows does not merge
				// them; only the first top-level element built for the row is moved, so paths
				// starting with another segment do not reach DATAAREA.
				INode tempDataArea = response.createNode("TEMP_DATAAREA");
				for(i=0;i<vt.size();i++)
				{
                    XMLData xml = (XMLData)vt.elementAt(i);
                    value = xml.value;
                    fullnodename = xml.path;
                    StringTokenizer tokens = new StringTokenizer(fullnodename,".");
                    findOrCreateNode(tempDataArea,tokens,value);
				}

                INode tempNode = tempDataArea.getFirstChildNode();
        		dataArea.setLastChildNode(tempNode);
			}

			dataAreaNode = response.getRootTree();
            dataAreaNode.setLastChildNode(dataArea);

			// The new DATAAREA is attached even when empty, but zero rows then ends in an
			// exception, so callers never get an empty response.
			if (foundRow) {
				return response;
			} else {
				String msg = "Error : Select returned 0 rows";
				logger.error(msg);
				throw new IllegalArgumentException(msg);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
            logger.error("buildReponse problem", e);
            e.printStackTrace();
			throw new IllegalArgumentException(e.toString());
		}
	}

    /**
     * Writes value at a dotted path under rootNode, reusing existing nodes and creating missing
     * ones. Qualified tokens match as in getInputNode, but a missing match creates the node with
     * only the non-"_" parts as attributes. For example, "ADDRESS-_-SHIPTO-_" with no match
     * creates ADDRESS qualifier="SHIPTO". Nodes are created through dataDictionary and then
     * attached under rootNode; the last token's node receives the value.
     */
    private final void findOrCreateNode(INode rootNode, StringTokenizer path, String value)
    {
        String currentToken, qualifiers, index, qualifier, type, childIndex, childQualifier, childType;
		StringTokenizer qualifingTokens;
		INode currentNode;
		int pos;
		List children;
		Iterator it;
		boolean foundNode;

		currentToken = path.nextToken();
		currentNode = null;
		foundNode = false;
       
		pos = currentToken.indexOf('-');
		if (pos > -1)
        {
			//Found a token with a qualifier, break it apart and loop through all the child nodes
			//checking for a qualifier match
			qualifiers = currentToken.substring(pos+1,currentToken.length());
			qualifingTokens = new StringTokenizer(qualifiers,"-");
			index = qualifingTokens.nextToken();
			qualifier = qualifingTokens.nextToken();
			type = qualifingTokens.nextToken();
			children = rootNode.findAllByName(currentToken.substring(0,pos), null);
			it = children.listIterator();
			if (it != null)
            {
                while (it.hasNext() && !foundNode)
                {
				    currentNode = (INode)it.next();
				    childIndex = currentNode.getAttribute(ATTR_INDEX);
				    childQualifier = currentNode.getAttribute(ATTR_QUALIFIER);
				    childType = currentNode.getAttribute(ATTR_TYPE);

				    //If the current node's values match the input node's values exit the loop
				    if ((index.equals("_") || index.equals(childIndex)) && (qualifier.equals("_") || qualifier.equals(childQualifier)) && (type.equals("_")||type.equals(childType)))
                    {
					    // Found a match exit the while loop with a valid currentNode
						foundNode = true;
					    break;
				    }
			    }
            }

			// Didn't find node, so create it
			if (!foundNode) {
				currentNode = dataDictionary.createNode(currentToken.substring(0,pos));
				if (!index.equals("_")) {
					currentNode.setAttribute(ATTR_INDEX, index);
				}
				if (!qualifier.equals("_")) {
					currentNode.setAttribute(ATTR_QUALIFIER, qualifier);
				}
				if (!type.equals("_")) {
					currentNode.setAttribute(ATTR_TYPE, type);
				}
				rootNode.setLastChildNode(currentNode);
			}
		} else {
			currentNode = rootNode.findNodeByName(currentToken);
            if(currentNode == null)
            {
                currentNode = dataDictionary.createNode(currentToken);
			    rootNode.setLastChildNode(currentNode);
            }
		}

		// Recursion consumes one token per level, so intermediate nodes hold no value and only the
		// final node is set, replacing any earlier value there.
		if (path.hasMoreTokens()) {
			findOrCreateNode(currentNode, path, value);
		} else {
			currentNode.setValue(value);
		}
    }

	/**
	 * Copies the stream into memory in 4096-byte reads until read returns -1; the stream is left
	 * open.
	 */
	private final byte[] loadBytesFromStream(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte [] chunk = new byte[4096];
		int nRead;
		
		while ((nRead = in.read(chunk)) != -1) {
			buf.write(chunk, 0, nRead);
		}
		return buf.toByteArray();
	}

	/**
	 * Writes the order number generated for a SALESORDER CREATE into the first SALESORDID node of
	 * the output; without such a node the output is left unchanged.
	 */
	public void attachSalesOrdertoOutput(IDocument docOut)
	{
	logger.debug("trace - entered into attach sales order");
	INode rootnode=docOut.getRootTree();
	INode salesId=rootnode.findNodeByName("SALESORDID");
	if(salesId!=null)
	{
	salesId.setValue(actual_orno);
	logger.debug(new StringBuffer("trace - attached new order number to output ").append(actual_orno).toString());
	}
	}

	/**
	 * Builds a credit history from workingTable for creditCustomer and creditFiscalYear. The outer
	 * query on dbConn returns rows with t_dbcr = 1 and t_catg = 3, written as INVOICE elements.
	 * For each one, a second connection runs a query for rows whose t_cinv equals that invoice's
	 * t_odoc, with t_dbcr = 2 and t_catg = 10, written as RECEIPT elements. Totals go into a
	 * SUMMARY. The second connection lets the inner query run while the outer result set is still
	 * open.
	 */
	public IDocument CreditHistory(IDocument inpDoc)
	{
		Connection dbConn_temp;
		String sql,url;
		IDocument response,sync_doc,temp_doc;

		url = databaseUrl;
		try
		{
			dbConn_temp = DriverManager.getConnection(url, username, password);
 		}
 		catch (SQLException sqle)
 		{
			String msg = new StringBuffer("Error: Can not connect to ").append(url).append(", ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
 		}
		catch (Exception e)
		{
			String msg = new StringBuffer("Error: Can not connect to ").append(url).append(", ").append(e.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		logger.debug(new StringBuffer("trace - CHistory inpdoc ").append(inpDoc.getRootXML()).toString());
		// As in buildResponse, the response copies the input, its DATAAREA is replaced, and the
		// new DATAAREA is appended at the end of the root.
		response = new XmlDocument();
		try
		{
		response.setRootXML(inpDoc.getRootXML());
		}
		catch(Exception e)
		{
		System.out.println(new StringBuffer("error trace - ").append(e.toString()).toString());
		}
		INode dataArea = response.createNode(NODE_DATAAREA);
		INode dataAreaNode;
		dataAreaNode = response.getRootTree().findNodeByName(NODE_DATAAREA);
		dataAreaNode.snipNode();

		//Create a document to hold the returned data structure
		sync_doc = new XmlDocument();
		// create a temporary document for creating new nodes 
		temp_doc = new XmlDocument();

		INode sync_node = sync_doc.createNode("SYNC_CREDITHISTORY");
		INode temp_node = temp_doc.createNode("CUSTOMERID");
		temp_node.setValue(creditCustomer);
		sync_node.setLastChildNode(temp_node);
		temp_node = temp_doc.createNode("INVOICES_FISCAL_YEAR");
		temp_node.setValue(new StringBuffer().append(creditFiscalYear).toString());
		sync_node.setLastChildNode(temp_node);
		

		IDocument doc = new XmlDocument();

		try
		{
			// The fiscal year is an int appended into the SQL text, while the customer value,
			// still carrying its padding, is bound as a parameter.
			sql=new StringBuffer().append("select * from ").append(workingTable).append(" where t_cuno = ? and t_dbcr = 1 and t_catg = 3 and t_fyer = ").append(creditFiscalYear).append(" order by t_odoc").toString();
			logger.debug(new StringBuffer("trace - chistory ").append(sql).toString());

			//Prepare statement
			PreparedStatement pstmt = dbConn.prepareStatement(sql);
			pstmt.setString(1, creditCustomer);
			ResultSet rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			
			logger.debug(new StringBuffer("trace - column type, name ").append(rsmd.getColumnType(1)).append(' ').append(rsmd.getColumnName(1)).toString());
			String transactionType,documentNo,documentDate;
			String documentNo_rcpt, documentDate_rcpt;
			double amount,amount_rcpt;
			double invoices_total=0.0,this_invoice_reciept_total=0.0;
			double reciepts_total=0.0;

			while(rs.next())
			{
				logger.debug("trace-chistory entered inside first record");
				transactionType=rs.getString("t_otyp");
				logger.debug(new StringBuffer("trace-after transactionType ").append(transactionType).toString());
				documentNo=rs.getString("t_odoc");
				logger.debug(new StringBuffer("trace-after odoc ").append(documentNo).toString());
				documentDate = rs.getDate("t_dcdt").toString();
				logger.debug(new StringBuffer("trace -  string format of date ").append(documentDate).toString());
				amount=rs.getDouble("t_amth");
				logger.debug(new StringBuffer("trace-after amount ").append(amount).toString());

				logger.debug(new StringBuffer("trace -chistory values ").append(documentNo).append("  ").append(amount).toString());
				// Invoice amounts add up to INVOICES_TOTAL_AMOUNT, and each invoice's receipts add
				// up separately for its balance.
				invoices_total+=amount;
				INode invoice_node = doc.createNode("INVOICE");
				temp_node = temp_doc.createNode("INVOICENUMBER");
				temp_node.setValue(documentNo);
				invoice_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("TRANSACTION_TYPE");
				temp_node.setValue(transactionType);
				invoice_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("INCOICED_DATE");
				temp_node.setValue(documentDate);
				invoice_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("AMOUNT");
				temp_node.setValue(new StringBuffer().append(amount).toString());
				invoice_node.setLastChildNode(temp_node);
				
				sql=new StringBuffer().append("select * from ").append(workingTable).append(" where t_cinv = ? and t_dbcr = 2 and t_catg = 10 order by t_odoc").toString();
				logger.info(new StringBuffer("trace - inner sql ").append(sql).toString());
				//Prepare statement
				PreparedStatement pstmt_in = dbConn_temp.prepareStatement(sql);
				pstmt_in.setString(1, documentNo);
				ResultSet rs_in = pstmt_in.executeQuery();
				this_invoice_reciept_total=0.0;

				IDocument reciept_doc = new XmlDocument();

				logger.debug("trace - chistory- before entering into receipts records loop");
				while(rs_in.next())
				{
					logger.debug("trace - chistory- entered into receipts records loop");
					transactionType=rs_in.getString("t_otyp");				
					documentNo_rcpt=rs_in.getString("t_odoc");
					documentDate_rcpt = rs_in.getDate("t_dcdt").toString();
					logger.debug(new StringBuffer("trace -  receipt string format of date ").append(documentDate_rcpt).toString());
					amount_rcpt=rs_in.getDouble("t_amth");
					logger.debug(new StringBuffer("trace -chistory values ").append(documentNo_rcpt).append("  ").append(amount_rcpt).toString());
					INode reciept_node = reciept_doc.createNode("RECEIPT");		
					temp_node = temp_doc.createNode("DOCUMENTNUMBER");
					temp_node.setValue(documentNo_rcpt);
					reciept_node.setLastChildNode(temp_node);
					temp_node = temp_doc.createNode("TRANSACTION_TYPE");
					temp_node.setValue(transactionType);
					reciept_node.setLastChildNode(temp_node);
					temp_node = temp_doc.createNode("RECIEPT_DATE");
					temp_node.setValue(documentDate_rcpt);
					reciept_node.setLastChildNode(temp_node);
					temp_node= temp_doc.createNode("AMOUNT");
					temp_node.setValue(new StringBuffer().append(amount_rcpt).toString());
					reciept_node.setLastChildNode(temp_node);
					invoice_node.setLastChildNode(reciept_node);
					//concating total receipts
					this_invoice_reciept_total+=amount_rcpt;
				}
				rs_in.close();
				pstmt_in.close();


				reciepts_total+=this_invoice_reciept_total;
				temp_node = temp_doc.createNode("CUSTOMER_BALANCE");
				// The per-invoice balance is the invoice amount minus that invoice's receipts. For
				// example, an invoice of 100.0 with receipts of 30.0 and 20.0 gets
				// CUSTOMER_BALANCE 50.0, and TOTAL_RECIEPTS grows by 50.0.
				temp_node.setValue(new StringBuffer().append((amount - this_invoice_reciept_total)).toString());
				invoice_node.setLastChildNode(temp_node);
				sync_node.setLastChildNode(invoice_node);
			}

			rs.close();
			pstmt.close();
			//Write totals to response document
			INode summary_node = doc.createNode("SUMMARY");
			temp_node = temp_doc.createNode("INVOICES_TOTAL_AMOUNT");
			temp_node.setValue(new StringBuffer().append(invoices_total).toString());
			summary_node.setLastChildNode(temp_node);
			temp_node = temp_doc.createNode("TOTAL_RECIEPTS");
			temp_node.setValue(new StringBuffer().append(reciepts_total).toString());
			summary_node.setLastChildNode(temp_node);
			temp_node = temp_doc.createNode("CUSTOMER_TOTAL_BALANCE");
			// The overall balance is all invoice amounts minus all receipts for the fiscal year.
			temp_node.setValue(new StringBuffer().append((invoices_total-reciepts_total)).toString());
			summary_node.setLastChildNode(temp_node);
			sync_node.setLastChildNode(summary_node);
			dbConn_temp.close();
			
		}
		catch(Exception e)
		{
		// On any failure the extra connection is closed and the error is rethrown as
		// IllegalArgumentException, so process wraps it as an AdapterException.
		System.out.println(new StringBuffer("error trace - ").append(e.toString()).toString());
		try
		{
			dbConn_temp.close();
		}
		catch(Exception e1)
		{
		logger.debug("Trace-error while closing the DB connection");
		}
		throw new IllegalArgumentException(e.toString());
		}
		dataArea.setLastChildNode(sync_node);
        dataAreaNode = response.getRootTree();
        dataAreaNode.setLastChildNode(dataArea);
		logger.debug(new StringBuffer("trace - CHistory response ").append(response.getRootXML()).toString());
		return(response);
	}
	
	/**
	 * Gathers a customer's master data, service orders and sales order lines into SYNC_CUSTOMER,
	 * SYNC_SERVICEORDER and SYNC_SALESORDER, in that order, under a new DATAAREA. Outer queries
	 * run on one private connection; the per-row lookups of priority, employee and order lines run
	 * on a second one, so the outer result set can stay open. Both connections are opened here and
	 * closed before returning.
	 */
	public IDocument CustomerDetails(IDocument inpDoc)
	{
		Connection dbConn_temp1,dbConn_main;
		String sql,url;
		INode temp_node,addr_node,contact_node;
		IDocument response,temp_doc;
		boolean dbconnection_closed=false;
		boolean customer_id_present=false,customer_name_present=false;

		// The customer id takes precedence; the name is only used when no id was given, and with
		// neither the request fails before any connection is opened.
		if((detailsCustomer!=null)&&(detailsCustomer.length()>0))
		{
		 customer_id_present=true;
		}
		else if((detailsCustomer_name!=null)&&(detailsCustomer_name.length()>0))
			 {
			  customer_name_present=true;
			 }
		if((customer_id_present==false)&&(customer_name_present==false))
		 throw new IllegalArgumentException("Both customer id and Names are not present in input");
		

		url = databaseUrl;
		try
		{
			dbConn_temp1 = DriverManager.getConnection(url, username, password);
			dbConn_main = DriverManager.getConnection(url, username, password);
 		}
 		catch (SQLException sqle)
 		{
			String msg = new StringBuffer("Error: Can not connect to ").append(url).append(", ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
 		}
		catch (Exception e)
		{
			String msg = new StringBuffer("Error: Can not connect to ").append(url).append(", ").append(e.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		logger.info(new StringBuffer("trace - CustomerDetails inpdoc ").append(inpDoc.getRootXML()).toString());
		response= new XmlDocument();
		try
		{
		response.setRootXML(inpDoc.getRootXML());
		}
		catch(Exception e)
		{
		System.out.println(new StringBuffer("error trace - ").append(e.toString()).toString());
		}
		INode dataArea = response.createNode(NODE_DATAAREA);
		INode dataAreaNode;
		dataAreaNode = response.getRootTree().findNodeByName(NODE_DATAAREA);
		dataAreaNode.snipNode();

		new XmlDocument();
		// create a temporary document for creating new nodes 
		temp_doc = new XmlDocument();

		INode syncServiceOrder_node = temp_doc.createNode("SYNC_SERVICEORDER");
		INode syncCustomer_node = temp_doc.createNode("SYNC_CUSTOMER");
		INode syncSalesOrder_node = temp_doc.createNode("SYNC_SALESORDER");

		try
		{
			//Get customer details by id or name

			INode partner_node = temp_doc.createNode("PARTNER");
			if(customer_id_present)
			sql="select * from ttccom010550 where t_cuno = ? ";
			else
			sql="select * from ttccom010550 where t_nama = ? ";
			logger.info(new StringBuffer("trace - cdetails2 ").append(sql).toString());
			PreparedStatement pstmt1 = dbConn_main.prepareStatement(sql);
			pstmt1.setString(1, customer_id_present ? detailsCustomer : detailsCustomer_name);
			ResultSet rs = pstmt1.executeQuery();
			// Every matching customer row appends its fields to the same PARTNER node. In a lookup
			// by name, detailsCustomer is overwritten with each row's t_cuno, so the following
			// queries use the id from the last matching row.
			while(rs.next())
			{
				String partnrid = rs.getString("t_cuno");
				if(customer_name_present)
				 detailsCustomer=partnrid;
				String name = rs.getString("t_nama");
				String addrline1 = rs.getString("t_namc");
				String addrline2 = rs.getString("t_namd");
				String city = rs.getString("t_name");
				String state = rs.getString("t_namf");
				String postal_code = rs.getString("t_pstc");
				String employee_name1 = rs.getString("t_refa");
				String employee_name2 = rs.getString("t_refp");
				String telephone=rs.getString("t_telp");
				String fax = rs.getString("t_tefx");
				String country = rs.getString("t_ccty");
				String currency = rs.getString("t_ccur");
				
				//Write out customer details 
				temp_node = temp_doc.createNode("PARTNRID");
				temp_node.setValue(partnrid);
				partner_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("NAME");
				temp_node.setValue(name);
				partner_node.setLastChildNode(temp_node);
				addr_node=temp_doc.createNode("ADDRESS");
				temp_node = temp_doc.createNode("ADDRLINE1");
				temp_node.setValue(addrline1);
				addr_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("ADDRLINE2");
				temp_node.setValue(addrline2);
				addr_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("CITY");
				temp_node.setValue(city);
				addr_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("STATE");
				temp_node.setValue(state);
				addr_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("POSTALCODE");
				temp_node.setValue(postal_code);
				addr_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("COUNTRY");
				temp_node.setValue(country);
				addr_node.setLastChildNode(temp_node);
				partner_node.setLastChildNode(addr_node);
				contact_node = temp_doc.createNode("CONTACT");
				temp_node = temp_doc.createNode("EMPLOYEE_NAME1");
				temp_node.setValue(employee_name1);
				contact_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("EMPLOYEE_NAME2");
				temp_node.setValue(employee_name2);
				contact_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("TELEPHONE");
				temp_node.setValue(telephone);
				contact_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("FAX");
				temp_node.setValue(fax);
				contact_node.setLastChildNode(temp_node);
				partner_node.setLastChildNode(contact_node);
				temp_node = temp_doc.createNode("CURRENCY");
				temp_node.setValue(currency);
				partner_node.setLastChildNode(temp_node);

			}
			rs.close();
			pstmt1.close();
			syncCustomer_node.setLastChildNode(partner_node);
			sql="select * from ttssma301550 where t_cuno = ? ";
			logger.info(new StringBuffer("trace - cdetails ").append(sql).toString());
			//Prepare statement
			PreparedStatement pstmt = dbConn_main.prepareStatement(sql);
			pstmt.setString(1, detailsCustomer);
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			
			logger.debug(new StringBuffer("trace - column type, name ").append(rsmd.getColumnType(1)).append(' ').append(rsmd.getColumnName(1)).toString());
			while(rs.next())
			{
				INode serviceOrder_node = temp_doc.createNode("SERVICEORDER");
				logger.debug("trace-chistory entered inside first record");
				// Service order numbers are prefixed with "SR", so t_orno 1234 becomes "SR1234".
				String service_order_number = new StringBuffer("SR").append(rs.getString("t_orno")).toString();
				logger.debug(new StringBuffer("trace-after serviceorder ").append(service_order_number).toString());
				String reported_date = rs.getDate("t_ddt1").toString();
				int priority_no = rs.getInt("t_prno");
				String priority=new StringBuffer().append(priority_no).toString();
				sql=new StringBuffer().append("select * from ttssma304550 where t_prno = ").append(priority_no).toString();
				logger.debug(new StringBuffer("trace - cdetails ").append(sql).toString());
				PreparedStatement pstmt11 = dbConn_temp1.prepareStatement(sql);
				ResultSet rs_temp = pstmt11.executeQuery();
				// The numeric priority is replaced by its description only when the lookup returns
				// a non-empty t_desc; otherwise the number itself is written. The employee lookup
				// below uses the same rule.
				if(rs_temp.next())
				{
				 	String priority_desc = rs_temp.getString("t_desc");
					if((priority_desc!=null)&&(priority_desc.length()>0))
					 priority=priority_desc;
				logger.debug("trace- priority description");
				}
				rs_temp.close();
				pstmt11.close();
				long employee_no = rs.getInt("t_emno");				
				String employee=new StringBuffer().append(employee_no).toString();
				sql=new StringBuffer().append("select * from ttccom001550 where t_emno = ").append(employee_no).toString();
				logger.info(new StringBuffer("trace - cdetails ").append(sql).toString());
				PreparedStatement pstmt12 = dbConn_temp1.prepareStatement(sql);
				logger.debug(new StringBuffer("trace - after preparing statemnt for ").append(sql).toString());
				ResultSet rs_temp1 = pstmt12.executeQuery();
				logger.debug(new StringBuffer("trace - after executing query ").append(sql).toString());
				if(rs_temp1.next())
				{
				 	String employee_name = rs_temp1.getString("t_nama");
					if((employee_name!=null)&&(employee_name.length()>0))
					 employee=employee_name;
				logger.debug("trace- employee description");
				}
				rs_temp1.close();
				pstmt12.close();
				String description = rs.getString("t_desc");
				String customer_telephone = rs.getString("t_telp");
				
				//filling service order node	
				temp_node = temp_doc.createNode("SERVICE_ORDER_NUMBER");
				temp_node.setValue(service_order_number);
				serviceOrder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("REPORTED_DATE");
				temp_node.setValue(reported_date);
				serviceOrder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("PRIORITY");
				temp_node.setValue(priority);
				serviceOrder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("ASSIGNED_EMPLOYEE");
				temp_node.setValue(employee);
				serviceOrder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("DESCRIPTION");
				temp_node.setValue(description);
				serviceOrder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("CUSTOMER_TELEPHONE");
				temp_node.setValue(customer_telephone);
				serviceOrder_node.setLastChildNode(temp_node);

				syncServiceOrder_node.setLastChildNode(serviceOrder_node);
			}

			rs.close();
			pstmt.close();
			
			sql="select * from ttdsls040550 where t_cuno = ? ";
			logger.info(new StringBuffer("trace - cdetails2 ").append(sql).toString());
			PreparedStatement pstmt2 = dbConn_main.prepareStatement(sql);
			pstmt2.setString(1, detailsCustomer);
			rs = pstmt2.executeQuery();

			// Each order header is followed by a lookup of its lines, and each line becomes its
			// own SALESORDER element repeating the order number, so an order with three lines
			// yields three elements.
			while(rs.next())
			{
				long orderno = rs.getLong("t_orno");
				String salesorder_number = new StringBuffer().append(orderno).toString();
				sql=new StringBuffer().append("select * from ttdsls041550 where t_orno = ").append(orderno).toString();
				logger.info(new StringBuffer("trace - cdetails2 ").append(sql).toString());
				PreparedStatement pstmt_temp = dbConn_temp1.prepareStatement(sql);
				ResultSet rs_temp = pstmt_temp.executeQuery();
				while(rs_temp.next())
				{
					INode salesorder_node = temp_doc.createNode("SALESORDER");
					String sales_line_number = new StringBuffer().append(rs_temp.getInt("t_pono")).toString();
					String item = rs_temp.getString("t_item");
					String ordered_date = rs_temp.getDate("t_odat").toString();
					String planned_delivery_date = rs_temp.getDate("t_ddta").toString();					
					String quantity = new StringBuffer().append(rs_temp.getDouble("t_oqua")).toString();
					String total_amount = new StringBuffer().append(rs_temp.getDouble("t_amta")).toString();

				//Write out Sales order details and line details				
				temp_node = temp_doc.createNode("SALESORDER_NUMBER");
				temp_node.setValue(salesorder_number);
				salesorder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("SALESORDER_LINE_NUMBER");
				temp_node.setValue(sales_line_number);
				salesorder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("ITEM");
				temp_node.setValue(item);
				salesorder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("ORDERED_DATE");
				temp_node.setValue(ordered_date);
				salesorder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("PLANNED_DELIVERY_DATE");
				temp_node.setValue(planned_delivery_date);				
				salesorder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("QUANTITY");
				temp_node.setValue(quantity);
				salesorder_node.setLastChildNode(temp_node);
				temp_node = temp_doc.createNode("TOTAL_AMOUNT");
				temp_node.setValue(total_amount);
				salesorder_node.setLastChildNode(temp_node);

				syncSalesOrder_node.setLastChildNode(salesorder_node);
				}
				rs_temp.close();
				pstmt_temp.close();
			}
			rs.close();
			pstmt2.close();
			// The flag is set before the connections are closed, so an error while closing does
			// not cause a second close attempt in the handler.
			dbconnection_closed = true;
			dbConn_temp1.close();
			dbConn_main.close();
		}
		catch(Exception e)
		{
		String msg=e.toString();
		logger.debug(new StringBuffer("error trace - ").append(msg).toString());
		// Connections are closed only if the success path did not reach its own close; the
		// original message is rethrown as IllegalArgumentException.
		if (!dbconnection_closed)
		{
		try
		{
			dbConn_temp1.close();
			dbConn_main.close();
		}
		catch(Exception e1)
		{
		logger.debug("Trace-error while closing the DB connection");
		}
		}
		throw new IllegalArgumentException(msg);
		}
		dataArea.setLastChildNode(syncCustomer_node);
		dataArea.setLastChildNode(syncServiceOrder_node);
		dataArea.setLastChildNode(syncSalesOrder_node);
        dataAreaNode = response.getRootTree();
        dataAreaNode.setLastChildNode(dataArea);
		logger.debug(new StringBuffer("trace - Ccustomer response ").append(response.getRootXML()).toString());
		return(response);

	}

	/**
	 * Clears the logger when the object is built; init supplies the real logger, so process and
	 * the other logging methods rely on init having run first.
	 */
	private final void this_()
    {
	    logger = null;
    }
    public BaanAdapterRuntime()
    {
	    this_();
    }
}
