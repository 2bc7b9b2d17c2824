package com.cydetia.baan;

import com.cydetia.common.ILogger;

import java.util.Vector;

/**
This class formats the individual parts of a SQL query
*/

public class FormatQry
{

//	define statics that indicate the xml node names, eg NODE_VERB == "VERB"
	private static final String NODE_NOUN = "NOUN";
	private static final String NODE_VERB = "VERB";
	private static final String NODE_DATAAREA = "DATAAREA";

//	define statics that indicate the Verb verbs, eg VERB_CREATE == "CREATE"
	private static final String VERB_CREATE = "CREATE";
	private static final String VERB_SYNC = "SYNC";
	private static final String VERB_GET = "GET";
	private static final String VERB_DELETE = "DELETE";

//	define statics that indicate the various attributes, eg ATTR_KEY = "key" etc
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
	private static final String ATTR_ROOTNAME = "rootname";
	private static final String RIGHT_JUSTIFY = "right";
	private static final String LEFT_JUSTIFY = "left";
	private static final String JUSTIFICATION = "justify";
	private static final String INDEX = "indexno";
	private static final String INDEXSIZE = "indexsize";

	/**
	 * Every error path logs through this logger before throwing.
	 */
	private ILogger logger;
	/**
	produces a delete statement
	@param tablename name of the infotable
	@param where a list containing where string
	*/
	 public String formatDelete(String tablename, Vector where)
	{
		/**
		@description 	here, we will be deleting by primary key. So the where clause should not be null, or else
						the delete statement would attempt to delete all the rows of the table, which we dont want
		*/
		String where_clause = formatWhere(where);

		// formatWhere returns "" only for an empty vector. Rejecting it here keeps a DELETE
		// without WHERE, which would remove every row, from being built.
		if (where_clause.equals(""))
		{
			String msg = "Error:  Where clause should not be null for Delete Operation: Primary Key values should not be null";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		// where_clause already starts with a space, e.g. "DELETE FROM t  WHERE a = 1".
		return (new StringBuffer("DELETE FROM ").append(tablename).append(' ').append(where_clause).toString());
	}

	/**
	this method formats a basic Select statement
	@param table name
	@param where a vector containing fields that need to be part of where clause eg.
 			new Vector ();
			l.add("field1 = value1");
	@return a String that contains a complete query
	*/
	public String formatSelect(String table, Vector where)
	{
		// No separator is needed because formatWhere starts with a space. An empty vector yields
		// no WHERE, which selects all rows.
		return new StringBuffer("SELECT * FROM ").append(table).append(formatWhere(where)).toString();
	}

	/**
	this method is used to generate a baisc Insert statement
	@param table name of the infotable, eg msh; columns is a list of columns, eg Site; values is a list of values eg. Del
	@return	returns an insert statement
	*/
	public String formatInsert(String table, Vector columns, Vector values)
	{
		// Columns and values are joined independently, so the caller must keep both vectors the
		// same length and in the same order.
		String sql = new StringBuffer("INSERT INTO ").append(table).append(" ( ").append(formatList(columns)).append(" ) VALUES ( ").append(formatList(values)).append(" )").toString();
		return sql;
	}

	/**
	this module creates a update statement
	@param updates is a vector that contains a list of the fields that need to be updated
	@param where is a vector that contains fields that need to be part of the where clause
	*/
	public String formatUpdate(String table, Vector updates, Vector where)
	{
		/**
		@description 	here, we will be updating by primary key. So the where clause should not be null, or else
						the update statement would attempt to update all the rows of the table, which we dont want
		*/
		String where_clause = formatWhere(where);

		// The same guard as for delete: an empty where vector would update every row.
		if (where_clause.equals(""))
		{
			String msg = "Error:  Where clause should not be null for Update Operations: Primary Key values should not be null";
			logger.error(msg);
			throw new IllegalArgumentException(msg);

		}

		return (new StringBuffer("UPDATE ").append(table).append(" SET ").append(formatList(updates)).append(
				formatWhere(where)).toString());
	}

	/**
	can produce string, numeric, and binary values: numeric are "as is", the string gets single quotes and the binary
	is wrapped in a CONVERT to a binary of the given size
	*/
	public String formatValue(String type, String value, String binSize)
	{
		// Type names match exactly and are case-sensitive. Numeric values go in unquoted, so they
		// must already be valid numeric text. Binary example: size "8" and value "ab" give
		// CONVERT( binary(8), 'ab').
		if (type.equals(TYPE_STRING))
			return new StringBuffer("'").append(quoteLiteral(value)).append('\'').toString();
		else if (type.equals(TYPE_NUMERIC))
			return value;
		else if (type.equals(TYPE_BINARY))
			return (new StringBuffer("CONVERT( binary(").append(binSize).append("), '").append(quoteLiteral(value)).append("')").toString());
		else
		{
			String msg = new StringBuffer("Error : unrecognised data type : ").append(type).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	doubles any single quote so the value stays inside its SQL string literal
	*/
	private static String quoteLiteral(String value)
	{
		// A null value passes through; the caller's StringBuffer then appends it as the text
		// "null".
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// For example, O'Brien becomes O''Brien.
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	is used to format a list. Typically, fields are a comma separated list,
	If list has 3 elements, then the format would be
	element1 value, element2 value, element3 value
	@param contents is a Vector containing the list items.
	@return returns a comma separated list as a string
	*/
	public  String formatList(Vector contents)
	{
		// An empty vector gives "". Items must be Strings, or the cast throws ClassCastException.
		String list = "";
		for (int i =0; i< contents.size(); i++)
		{
			list = new StringBuffer(list).append( ((String)contents.get(i))).toString();

			if (i != contents.size() -1)
				list = new StringBuffer(list).append(", ").toString();
		}
		return list;
	}

	/**
	formats a list as a where clause.
	@param contents vector which contains list of fields that need to be part of the where clause
	@return returns the formatted where clause as a string
	*/
	public String formatWhere(Vector contents)
	{
		// For example, ["a = 1", "b = 2"] gives " WHERE a = 1 AND b = 2", and an empty vector
		// gives "".
		String clause = "";
		if (contents.size() >0)
			clause = " WHERE ";
		for (int i =0; i< contents.size(); i++)
		{
			clause = new StringBuffer(clause).append( ((String)contents.get(i)) ).toString();
			if (i != contents.size() -1)
				clause =  new StringBuffer(clause).append(" AND ").toString();
		}
		return clause;
	}

	/**
	constructor
	*/
	FormatQry(ILogger logger)
	{
		this.logger = logger;
	}
}
