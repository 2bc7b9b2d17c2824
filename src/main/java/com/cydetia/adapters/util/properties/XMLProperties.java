package com.cydetia.adapters.util.properties;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**  This class parses an XML string into a properties class.  Use this class
     if you have an XML string that contains a properties coded in XML format
     like so.
<pre>
&lt;properties&gt;
   &lt;simpleProperty type="string" name="iwaf.host" description="the host machine name and port number."&gt;localhost:51707&lt;/simpleProperty&gt;
   &lt;collection name="testcollection"&gt;
      &lt;column name="col1" description="column 1"&gt;
         &lt;field&gt;row1col1value&lt;/field&gt;
         &lt;field&gt;row2col1value&lt;/field&gt;
      &lt;/column&gt;
      &lt;column name="col2" description="column 2"&gt;
         &lt;field&gt;row1col2value&lt;/field&gt;
         &lt;field&gt;row2col2value&lt;/field&gt;
      &lt;/column&gt;
   &lt;/collection&gt;
   &lt;complexProperty name="DriverCon"&gt;
      &lt;simpleProperty name="connURL" type="string" description="connection URL used by adapter"&gt;jdbc:example&lt;/simpleProperty&gt;
      &lt;simpleProperty name="password" type="passwd" description="password used by adapter"&gt;secret&lt;/simpleProperty&gt;
   &lt;/complexProperty&gt;
&lt;/properties&gt;
</pre>
   The exception information is stored within this handler, it is up to the caller
   to check for exceptions with hasError and errorToString.
 */
public class XMLProperties implements ContentHandler
{
  private static boolean DEBUG = false;
  // System line delimiter.
  public static String NEWLINE = System.getProperty("line.separator");

  private StringBuffer charData;
  private Exception exception;
  private String xmlString;
  private Properties properties;
  private SimpleProperty currentSimple;
  private ComplexProperty currentComplex;
  private Collection currentCollection;
  private List currentColData;
  private List colData;
  private int firstRowCount;
  private int currentRowCount;
  private String currentTag;

  /**
   * Method returns the properties created from the parsed string.
   * @return the Properties class created from the parsed string.
   */
  Properties getProperties()
    { return properties; }

  /**
   * Method returns true if an error has occurred.
   * @return true if an error has occurred.
   */
  public boolean hasError()
    {
      boolean bRet = false;
      if (exception != null)
        bRet = true;
      return bRet;
    }

  /**
   * Method returns a string containing an error message that will describe
   * the error that occurred when the XML string was parsed.
   * @return error message
   */
  public String errorToString()
    {
      final StringBuffer sb = new StringBuffer();
      sb.append(NEWLINE);
      sb.append("- Message: ");
      sb.append(exception.getMessage());
      if (exception instanceof SAXParseException)
        {
          sb.append(NEWLINE);
          sb.append("At line");
          sb.append(((SAXParseException) exception).getLineNumber());
          sb.append(" column ");
          sb.append(((SAXParseException) exception).getColumnNumber());
        }
      final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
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

  public void startDocument() throws SAXException
    {
      // Builds a new Properties and new column buffers for each parse.
      properties = new Properties();
      colData = new ArrayList();
      currentColData = new ArrayList();
    }

  /**
   * The IllegalArgumentException thrown here reaches the constructor's catch block and is reported
   * through hasError.
   */
  public void endDocument() throws SAXException
    {
      // make sure we have at least something in this properties branch.
      if (properties.getSimplePropertyNames().length == 0
          && properties.getComplexPropertyNames().length == 0
          && properties.getCollectionNames().length == 0)
        throw new IllegalArgumentException("Properties descriptor is empty.");
    }

  public void startElement( String namespaceURI
                          , String lName // local name
                          , String qName // qualified name
                          , Attributes attrs)
   throws SAXException
    {
       if (DEBUG)
        System.out.println("local name: '" + lName +
              "' qualified name: '" + qName + "'.");
      String eName = lName; // element name
         if ("".equals(eName))
          eName = qName; // local name not defined, so we use the qualified name;
        // currentTag decides whether characters collects text, so it must be set before any
        // character events for this element.
        currentTag = eName;
      if (eName.equalsIgnoreCase("simpleProperty"))
        handleSimpleProperty(attrs);
      else if (eName.equalsIgnoreCase("complexProperty"))
        handleComplexProperty(attrs);
      else if (eName.equalsIgnoreCase("collection"))
        {
          handleCollection(attrs);
          // -1 means no column has been closed yet, so the first column to close sets the required
          // row count.
          firstRowCount = -1;
        }
      else if (eName.equalsIgnoreCase("column"))
        {
          handleColumn(attrs);
          // Counts the field elements in this column, whether they are empty or not.
          currentRowCount = 0;
        }
    }

  public void endElement( String namespaceURI
                        , String lName // local name
                        , String qName) // qualified name
                 throws SAXException
    {
       // Clearing the tag stops whitespace between closing and opening tags from being collected
       // as a value.
       currentTag = "";
       String eName = lName; // element name
       if ("".equals(eName))
         eName = qName; // local name not defined, so we use the qualified name;
        if (eName.equalsIgnoreCase("simpleProperty"))
        {
          // Outside a complexProperty, the simple property goes to the top level; inside one, it
          // goes to the open complex property. The value is set further down, which still works
          // because the same object is stored.
          if (currentComplex == null)
            properties.addSimpleProperty(currentSimple);
          else
            currentComplex.add(currentSimple);
        }
        else if (eName.equalsIgnoreCase("complexProperty"))
        {
          properties.addComplexProperty(currentComplex);
          currentComplex = null;
        }
        else if (eName.equalsIgnoreCase("column"))
        {
          // make sure all columns have the same row height,
          // otherwise, we cannot add rows.
          if (firstRowCount == -1)
            firstRowCount = currentRowCount;
          else if (currentRowCount != firstRowCount)
            {
              throw new IllegalStateException("Inconsistent row count in column '"
                 + currentCollection.getColumnCount() + "' collection '"
                 + currentCollection.getName() + "'.");
            }
          // colData is column-major, with one String[] of field values per column.
          colData.add(currentColData.toArray(new String[]{}));
          currentColData.clear();
        }
        else if (eName.equalsIgnoreCase("collection"))
        {
          // Turns the columns into rows. Two columns of three fields each become three rows of
          // two, where row i takes the i-th field of each column.
          properties.addCollection(currentCollection);
          int colCount = currentCollection.getColumnCount();
          // With no columns, firstRowCount stays -1 and no rows are added.
          for (int i = 0; i < firstRowCount; i++)
            {
              final String[] row = new String[colCount];
              for (int j = 0; j < colCount; j++)
                {
                  final String[] cols  = (String[]) colData.get(j);
                  row[j] = cols[i];
                }
              currentCollection.addRow(row);
            }

          currentCollection = null;
          colData.clear();
        }
        // now that we have a character sequence, set this value to the current
        // property that is being parsed.
        if (charData.length() > 0)
          {
            if (eName.equalsIgnoreCase("simpleProperty"))
              currentSimple.setValue(charData.toString());
            else if (eName.equalsIgnoreCase("field"))
              {
                currentColData.add(charData.toString());
                currentRowCount++;
              }
          }
        // the character buffer is empty and the close tag was found, set the
        // value to a zero length string.  The reason for this is that if the
        // character sequence in a row field was empty, the characters method
        // is not called, which means we have a blank in a row that needs to be noted.
        else if (eName.equalsIgnoreCase("simpleProperty"))
          currentSimple.setValue("");
        else if (eName.equalsIgnoreCase("field"))
          {
            currentColData.add("");
            currentRowCount++;
          }
        // The buffer is cleared at every end tag so text never carries over into the next element.
        charData.setLength(0);
      }

  public void characters(char[] buf, int offset, int len)
         throws SAXException
    {
      // Only text inside simpleProperty and field elements is kept. The comparison is
      // case-sensitive, unlike the element matching in startElement.
      if (currentTag.equals("simpleProperty")
          || currentTag.equals("field"))
        charData.append(buf, offset, len);
    }

  public void endPrefixMapping(String prefix) throws SAXException {}
  public void ignorableWhitespace(char[] chars, int start, int length)
                   throws SAXException {}
  public void processingInstruction(String target, String data)
                   throws SAXException {}
  public void setDocumentLocator(Locator locator) {}
  public void skippedEntity(String name) throws SAXException {}
  public void startPrefixMapping(String prefix, String uri)
                   throws SAXException {}

  private final void handleCollection(Attributes attrs)
   {
    String name = "";
    String description = null;
    for (int i = 0; i < attrs.getLength(); i++)
     {
      String aName = attrs.getLocalName(i);
      if ("".equals(aName))
        aName = attrs.getQName(i);
      if (aName.equalsIgnoreCase("name"))
        name = attrs.getValue(i);
      else if (aName.equalsIgnoreCase("description"))
        description = attrs.getValue(i);
     }
    currentCollection =  new Collection(name);
    currentCollection.setDescription(description);
  }

  private final void handleColumn(Attributes attrs)
  {
    String name = "";
    String type = "";
    String description = null;
    for (int i = 0; i < attrs.getLength(); i++)
     {
      String aName = attrs.getLocalName(i);
      if ("".equals(aName))
        aName = attrs.getQName(i);
      if (aName.equalsIgnoreCase("name"))
        name = attrs.getValue(i);
      else if (aName.equalsIgnoreCase("type"))
        type = attrs.getValue(i);
      else if (aName.equalsIgnoreCase("description"))
        description = attrs.getValue(i);
     }
    currentCollection.addColumn(name, type, description);
  }

  /**
   * A missing type defaults to "string", and a missing name becomes an empty string. An unknown
   * type makes the constructor throw, which ends the parse.
   */
  private final void handleSimpleProperty(Attributes attrs)
    {
    String name = "";
    String description = null;
    String type="string"; // default type
    for (int i = 0; i < attrs.getLength(); i++)
     {
      String aName = attrs.getLocalName(i);
      if ("".equals(aName))
        aName = attrs.getQName(i);
      if (aName.equalsIgnoreCase("name"))
        name = attrs.getValue(i);
      else if (aName.equalsIgnoreCase("type"))
        type = attrs.getValue(i);
      else if (aName.equalsIgnoreCase("description"))
        description = attrs.getValue(i);
     }
    currentSimple =  new SimpleProperty(name, type);
    currentSimple.setDescription(description);
  }

  private final void handleComplexProperty(Attributes attrs)
   {
    String name = "";
    String description = null;
    for (int i = 0; i < attrs.getLength(); i++)
     {
      String aName = attrs.getLocalName(i);
      if ("".equals(aName))
        aName = attrs.getQName(i);
      if (aName.equalsIgnoreCase("name"))
        name = attrs.getValue(i);
      else if (aName.equalsIgnoreCase("description"))
        description = attrs.getValue(i);
     }
    currentComplex =  new ComplexProperty(name);
    currentComplex.setDescription(description);
  }

  private final void initialize()
    {
      charData = new StringBuffer();
      exception = null;
      firstRowCount = -1;
      currentTag = "";
    }

  /**
   * The Xerces SAX parser is requested by class name, so creation fails, and is stored as the
   * error, if it is not on the classpath.
   */
  public XMLProperties(String xmlString)
    {
      initialize();
      this.xmlString = xmlString;
     try
      {
        StringReader sr = new StringReader(xmlString);
        InputSource is = new InputSource(sr);
        XMLReader parser = XMLReaderFactory.createXMLReader(
            "org.apache.xerces.parsers.SAXParser");
        // do not resolve external entities or load external DTDs
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // External parameter entities and external DTDs are switched off along with general
        // entities, so parsing reads only the given string.
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setContentHandler(this);
        parser.parse(is);
       }
      catch(Exception e)
       { exception = e; }
     }
}
