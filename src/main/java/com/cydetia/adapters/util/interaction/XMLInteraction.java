package com.cydetia.adapters.util.interaction;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class is used to handle XML Interactions.
 * <p>
 * <pre>
 * The following are a quick XML Interaction snapshot:
 * &lt;?xml version="1.0" encoding="UTF-8"?>
 * &lt;interaction>
 *     &lt;action label="The browser button's label" command="action_command"/>
 *     . . .
 *     &lt;param type="text" name="Param0_Name" label="Param0_Label">
 *         Param0_Value
 *     &lt;/param>
 *     . . .
 *     &lt;param type="member" name="Param1_Name" label="Param1_Label">
 *         &lt;layout>
 *             &lt;column name="Field0_Name" enum="Value_Options" editable="true"/>
 *             . . .
 *         &lt;/layout>
 *         &lt;value>
 *             &lt;row>
 *                 &lt;field>Field0_Val1_Value&lt;/field>
 *                 . . .
 *                 &lt;field>FieldN_Val1_Value&lt;/field>
 *             &lt;/row>
 *             . . .
 *             &lt;row>
 *                 &lt;field>Field0_Val2_Value&lt;/field>
 *                 . . .
 *                 &lt;field>FieldN_Val2_Value&lt;/field>
 *             &lt;/row>
 *         &lt;/value>
 *     &lt;/param>
 *     . . .
 *     &lt;param type="table" name="Param2_Name" label="Param2_Label">
 *         &lt;layout>
 *             &lt;column name="Field0_Name" enum="Value_Options" editable="true"/>
 *             . . .
 *         &lt;/layout>
 *         &lt;value>
 *             &lt;row>
 *                 &lt;field>Field0_Val1_Value&lt;/field>
 *                 . . .
 *                 &lt;field>FieldN_Val1_Value&lt;/field>
 *             &lt;/row>
 *             . . .
 *             &lt;row>
 *                 &lt;field>Field0_Val2_Value&lt;/field>
 *                 . . .
 *                 &lt;field>FieldN_Val2_Value&lt;/field>
 *             &lt;/row>
 *         &lt;/value>
 *     &lt;/param>
 *     &lt;status code="status_code">
 * &lt;/interaction>
 * </pre>
 */
public class XMLInteraction implements ContentHandler
{
	/////////////////////////////////////////////////////////////////
	// VARIABLES
	/////////////////////////////////////////////////////////////////
	public static String NEWLINE = System.getProperty("line.separator");

	/**
	 * Collects the text of the current param or field element; endElement reads it and clears it
	 * at every closing tag, so text never carries over to the next element.
	 */
	private StringBuffer charData;
	/**
	 * Set only by the constructor when parsing fails; hasError tests it and errorToString
	 * dereferences it, so errorToString must only be called after hasError returns true.
	 */
	private Exception    exception;
	private String       xmlString;

	// The following are used for in-process parsing.
	private Interaction interaction;
	/**
	 * The param most recently opened; a later layout or column element needs it non-null, so a
	 * layout before any param fails with a NullPointerException.
	 */
	private Parameter   currentParm;
	/**
	 * Set only for a param of type "table"; row and field handling always go through this table,
	 * even inside a "member" param.
	 */
	private Table       currentTable;
	private Member      currentMember;
	/**
	 * Sized to the table's column count when a row opens, so every column must be declared before
	 * the first row; unfilled slots stay null.
	 */
	private String[]    row;
	/**
	 * Next free slot in row; reset at each row start and checked against the column count before
	 * every write.
	 */
	private int         columnIndex;
	/**
	 * Holds the element name exactly as written, while characters() compares case-sensitively, so
	 * text inside "PARAM" or "Field" is never collected even though startElement matches those
	 * names in any case.
	 */
	private String      currentTag;
	
	Interaction getInteraction()
	{
		return interaction;
	}
	
	/**
	 * Returns TRUE if an error occurred while parsing this node.
	 * @return true if the class contains an error
	 */
	public boolean hasError()
    {
        boolean result = false;
        
        if(exception != null)
            result = true;
        
        return result;
    }

	/**
	 * Returns a string version of this error object.
	 * @return String containing the error information
	 */
	public String errorToString()
    {
		StringBuffer sb = new StringBuffer();

		sb.append(NEWLINE);
		sb.append("- Message: ");
		sb.append(exception.getMessage());
		if(exception instanceof SAXParseException)
		{
			sb.append(NEWLINE);
			sb.append("At line");
			sb.append(((SAXParseException)exception).getLineNumber());
			sb.append(" column ");
			sb.append(((SAXParseException)exception).getColumnNumber());
		}
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw);
		exception.printStackTrace(pw);

		sb.append(NEWLINE);
		sb.append("- CallStack: ");
		sb.append(NEWLINE);
		sb.append(sw.toString());
		sb.append(NEWLINE);
		sb.append("- XML: ");
		sb.append(NEWLINE);
		sb.append(xmlString);
		
		return sb.toString();
	}

	/////////////////////////////////////////////////////////////////
	// ORG.XML.SAX IMPLEMENTATIONS
	/////////////////////////////////////////////////////////////////
	public void startDocument() throws SAXException
    {
		interaction = new Interaction();
	}

	public void endDocument() throws SAXException {}

	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
        throws SAXException
    {
		// Handle namespace.
		String eName = lName;
		// Without namespace processing the local name comes back empty, so the qualified name
		// stands in.
		if("".equals(eName))
			eName = qName;

		// Set the current tag so that chracters() will know what to do.
		currentTag = eName;

		if(eName.equalsIgnoreCase("status"))
			handleStatus(attrs);
		else if(eName.equalsIgnoreCase("param"))
			handleParameter(attrs);
		else if(eName.equalsIgnoreCase("action"))
			handleAction(attrs);
		else if(eName.equalsIgnoreCase("layout"))
		{
			// The instanciation of table will depend upon the parameter type.
			if(currentParm.getType().equals("table"))
				currentTable = currentParm.addTable();
			else
				currentMember = currentParm.addMember();
		}
		else if(eName.equalsIgnoreCase("column"))
			handleColumn(attrs);
		else if(eName.equalsIgnoreCase("row"))
		{
			// A row is as wide as its param's layout; only a "table" param keeps its rows.
			row = new String[currentParm.getType().equals("table") ? currentTable.getColumnCount()
				: currentMember.getColumnCount()];
			columnIndex = 0;
		}
	}

	public void endElement(String namespaceURI, String lName, String qName) throws SAXException
    {
		// First set the current tag so that characters won't handle data later.
		currentTag = "";
		
		// Handle namespace.
		String eName = lName;
		if("".equals(eName))
			eName = qName;

		// Do the row at the end tag. This way we don't have to worry about temporary rows
		// near the param or layout tags.
		if(eName.equalsIgnoreCase("row") && currentParm.getType().equals("table"))
			currentTable.addRow(row);

		// If we hit a param element then set it to the current parameter.
		if(charData.length() > 0)
		{
			// Whitespace between child elements inside a param is not collected because currentTag
			// changes to the child name, but text after the last child can be, since closing a
			// child resets currentTag to "" only until the next start tag.
			if(eName.equalsIgnoreCase("param"))
				currentParm.setValue(charData.toString());
			else if(eName.equalsIgnoreCase("field"))
			{
				// Add the field to the row and increment the column index.
				if(columnIndex >= row.length)
					throw new SAXException("Row field exceeds layout column count.");
				// Example: with 3 layout columns, a 4th field in one row throws SAXException,
				// which stops the parse and is stored as the error.
				row[columnIndex++] = charData.toString();
			}
		// If the field value was blank it may still need to take up a column.
		}
		else if(eName.equalsIgnoreCase("field"))
		{
			// Add the field to the row and increment the column index.
			if(columnIndex >= row.length)
				throw new SAXException("Row field exceeds layout column count.");
			// An empty field still takes a slot, so later fields keep their column positions; a
			// row with fields A, empty, C gives {"A", "", "C"}.
			row[columnIndex++] = "";
		}

		// Set the character string to empty.
		charData.setLength(0);
	}

	public void characters(char[] buf, int offset, int len) throws SAXException
    {
		// Only param and field elements collect character data.
		if(currentTag.equals("param"))
			charData.append(buf, offset, len);
		else if(currentTag.equals("field"))
			charData.append(buf, offset, len);
	}

	// Not used callbacks
	public void endPrefixMapping(String str)throws SAXException {}
	public void ignorableWhitespace(char[] values, int start, int length) throws SAXException {}
	public void processingInstruction(String str, String str1) throws SAXException {}
	public void setDocumentLocator(Locator locator) {}
	public void skippedEntity(String str) throws SAXException {}
	public void startPrefixMapping(String str, String str1) throws SAXException {}

	/////////////////////////////////////////////////////////////////
	// SAX HELPER FUNCTIONS
	/////////////////////////////////////////////////////////////////
	private final void handleStatus(Attributes attrs)
    {
		// Looks like: <status code="success"/>
		String code = attrs.getValue("code");
		// A status without a code attribute stores null.
		interaction.setStatusCode(code);
	}

	/**
	 * Builds a Parameter from the param's attributes and makes it current, so later layout, column
	 * and text events apply to it.
	 */
	private final void handleParameter(Attributes attrs)
    {
		// Looks like: <param type="text" name="WF900_StartDate" description="Start Date" />
		String name  = "";
		// Missing name, label or type attributes default to "", while the optional ones default to
		// null.
		String label = "";
		String type  = "";
		String description  = null;
		String required     = null;
		String enumValues   = null;
		String defaults     = null;
		String value        = null;
		String editable     = null;

		for(int i = 0; i < attrs.getLength(); ++i)
		{
			String aName = attrs.getLocalName(i); // Attr name.
			if("".equals(aName))
				aName = attrs.getQName(i);

			if(aName.equalsIgnoreCase("name"))
				name = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("label"))
				label = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("type"))
				type = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("description"))
				description = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("required"))
				required = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("enum"))
				enumValues = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("default"))
				defaults = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("value"))
				value = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("editable"))
				editable = attrs.getValue(i);
		}

		// A param with no type attribute gets type "", so its layout creates a member and not a
		// table.
		currentParm = new Parameter(name, label, type,
		description, required, enumValues, defaults, value, editable);

		interaction.addParameter(currentParm);
	}

	private final void handleAction(Attributes attrs)
    {
		// Looks like: <action label="Print" command="tableprintItem"/>
		// The label is the button caption, the command is the action's command.
		String label = attrs.getValue("label");
		String cmd   = attrs.getValue("command");
		interaction.addAction(label, cmd);
	}

	private final void handleColumn(Attributes attrs)
    {
		// Looks like: <column name="Title" enum="$all" editable="false"/>
		String name     = "";
		String enumVal  = null;
		// A column is editable only when the attribute equals "true" in any case; if the attribute
		// is absent the column is not editable.
		String editable = "false";

		for(int i = 0; i < attrs.getLength(); ++i)
		{
			String aName = attrs.getLocalName(i); // Attr name.
			if("".equals(aName))
				aName = attrs.getQName(i);

			if(aName.equalsIgnoreCase("name"))
				name  = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("enum"))
				enumVal = attrs.getValue(i);
			else if(aName.equalsIgnoreCase("editable"))
				editable = attrs.getValue(i);
		}

		// Check to see if the column's table was defined as a Table/Member.
		if(currentParm.getType().equals("table"))
			currentTable.addColumn(name, enumVal, editable.equalsIgnoreCase("TRUE"));
		else
			currentMember.addColumn(name, enumVal, editable.equalsIgnoreCase("TRUE"));
	}

	/////////////////////////////////////////////////////////////////
	// UTIL HELPERS
	/////////////////////////////////////////////////////////////////
	private final void initialize()
    {
		// Run before parsing so that the handlers never see a null buffer or tag.
		charData    = new StringBuffer();
		exception   = null;
		columnIndex = 0;
		currentTag  = "";
	}

	/////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	/////////////////////////////////////////////////////////////////
	/**
	 * Parse the input string into a string of Interactions.
	 * @param xmlString a String of Interactions
	 */
	public XMLInteraction(String xmlString)
    {
		initialize();
		this.xmlString = xmlString;

		try 
        {
			StringReader reader = new StringReader(xmlString);
			InputSource  input  = new InputSource(reader);

			// Asks for the Xerces parser class by name, so parsing fails with a SAXException
			// stored in exception if Xerces is not on the classpath.
			XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// Do not resolve external entities or load external DTDs.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External parameter entities and external DTDs are also turned off, so parsing never
			// reads files or URLs named in the document.
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setContentHandler(this);

			parser.parse(input);
		}
        catch(Exception e)
        {
			// Every failure, including handler exceptions, is stored instead of thrown; a partly
			// built interaction can remain, so callers should check hasError first.
			exception = e;
		}
	}
}
