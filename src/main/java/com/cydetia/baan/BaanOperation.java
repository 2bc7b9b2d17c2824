package com.cydetia.baan;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BaanOperation implements IServiceNode
{
  private final ILogger logger;
  private String[] NAME;

  private String LOCATION;
  /**
   * These values index NAME, so they must stay in step with the order INSERT, UPDATE, DELETE,
   * SELECT.
   */
  static final int INSERT = 0;
  static final int UPDATE = 1;
  static final int DELETE = 2;
  static final int SELECT = 3;
  private int operation;
  private BaanNode xmlnode;

  public String name()
  {
    return NAME[operation];
  }

  public NodeKind kind()
  {
    return NodeKind.OPERATION;
  }

  public String location()
  {
    return LOCATION;
  }

  /**
   * Returns this node's properties or <code>null</code> if none, represented as an XML <CODE>properties</CODE> document (refer to "Property Attributes" for the DTD).
   *
   * @return possibly <DL><DT><EM>null</EM> None<DD></DL>
   */
  public String properties()
  {
    return null;
  }

  public IDesignNode[] children()
  {
    return new IDesignNode[]
        {};
  }

  /**
   * Gets XML target namespace for the textual service request schema.
   *
   * @return XML target namespace (the root name will give the system related information, for the adapter being a system adapter the root name will be BAAN
   */
  public String requestRoot()
  {
    return "BAAN";
  }

  /**
   * Gets a textual XML representation of the <EM>service</EM> request schema.  Note that if the receiving client configuration is unable to handle an XSD representation of a request schema, this
   * method should return <code>null</code>.
   *
   * @return textual XML representation of service request schema (the root name will give the operation id and module information from which this schema is generated for the receiving client
   */
  public String requestSchema()
  {
    String msg = null;
    // The module is found by the first keyword in LOCATION, and msg is the path segment after the
    // module folder and before "/Operations". For ".../Finance/GLEDGER/Operations/SELECT" msg is
    // "GLEDGER".
    if (this.LOCATION.indexOf("Common") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Common/") + 8, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("Manufacturing") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Manufacturing/") + 15, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("Sales") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Sales and Distribution/") + 24, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("Finance") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Finance/") + 9, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("Service") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Service/") + 9, LOCATION.indexOf("/Operations"));
    }

    String schemaName = null;
    String schemaXML = null;
    // If no keyword matched, msg is null and every branch below throws a NullPointerException.
    if (this.operation == DELETE)
    {
      // These messages have no delete schema, and a status document is returned in place of an
      // XSD.
      if (msg.equals("INVENTORY") || msg.equals("EDIRECIEVEDMSGS") || msg.equals("CREDITHISTORY") || msg.equals("SERVICEORDER") || msg.equals("CUSTOMERDETAILS"))
      {
        schemaXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><status>Operation not supported</status>";
      }
      else
      {
        schemaName = new StringBuffer().append(msg.toLowerCase()).append("_delete_request.xsd").toString();
        schemaXML = this.composeSchema(schemaName);
      }
    }
    else
    if (this.operation == INSERT)
    {
      if (msg.equals("INVENTORY") || msg.equals("CREDITHISTORY") || msg.equals("SERVICEORDER") || msg.equals("CUSTOMERDETAILS"))
      {
        schemaXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><status>Operation not supported</status>";
      }
      else
      {
        schemaName = new StringBuffer().append(msg.toLowerCase()).append("_insert_request.xsd").toString();
        schemaXML = this.composeSchema(schemaName);
      }
    }
    else
    if (this.operation == UPDATE)
    {
      if (msg.equals("CREDITHISTORY") || msg.equals("SERVICEORDER") || msg.equals("CUSTOMERDETAILS"))
      {
        schemaXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><status>Operation not supported</status>";
      }
      else
      {
        // Update requests use the "_sync_" schema name, not "_update_".
        schemaName = new StringBuffer().append(msg.toLowerCase()).append("_sync_request.xsd").toString();
        schemaXML = this.composeSchema(schemaName);
      }
    }
    else
    if (this.operation == SELECT)
    {
      // Select is supported for every message and always loads the schema.
      schemaName = new StringBuffer().append(msg.toLowerCase()).append("_get_request.xsd").toString();
      schemaXML = this.composeSchema(schemaName);
    }
    return schemaXML;
  } //end of requestSchema()

  /**
   * Gets XML target namespace for the textual service response schema.
   *
   * @return XML target namespace ( the root name will give the system related information, for the adapter being a system adapter the root name will be BAAN)
   */
  public String responseRoot()
  {
    return "BAAN";
  }

  /**
   * Gets a textual XML representation of the <EM>service</EM> response schema.  Note that if the receiving client configuration is unable to handle an XSD representation of a response schema, this
   * method should return <code>null</code>.
   *
   * @return textual XML representation of service response schema (the schema name will be if this schema is used to validate the response pertains to the operation id and module information for
   * which this schema represents)
   */
  public String responseSchema()
  {
    String msg = null;
    if (this.LOCATION.indexOf("Common") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Common/") + 8, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("Manufacturing") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Manufacturing/") + 15, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("/Sales and Distribution/") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Sales and Distribution/") + 24, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("/Finance/") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Finance/") + 9, LOCATION.indexOf("/Operations"));
    }
    else
    if (this.LOCATION.indexOf("/Service/") != -1)
    {
      msg = LOCATION.substring(LOCATION.indexOf("/Service/") + 9, LOCATION.indexOf("/Operations"));
    }

    String schemaName = null;
    String schemaXML = null;

    if (this.operation == DELETE)
    {
      if (msg.equals("INVENTORY") || msg.equals("EDIRECIEVEDMSGS") || msg.equals("CREDITHISTORY") || msg.equals("SERVICEORDER") || msg.equals("CUSTOMERDETAILS"))
      {
        schemaXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><status>Operation not supported</status>";
      }
      else
      {
        schemaName = new StringBuffer().append(msg.toLowerCase()).append("_delete_response.xsd").toString();
        schemaXML = this.composeSchema(schemaName);
      }
    }
    else
    if (this.operation == INSERT)
    {
      if (msg.equals("INVENTORY") || msg.equals("CREDITHISTORY") || msg.equals("SERVICEORDER") || msg.equals("CUSTOMERDETAILS"))
      {
        schemaXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><status>Operation not supported</status>";
      }
      else
      {
        schemaName = new StringBuffer().append(msg.toLowerCase()).append("_insert_response.xsd").toString();
        schemaXML = this.composeSchema(schemaName);
      }
    }
    else
    if (this.operation == UPDATE)
    {
      if (msg.equals("CREDITHISTORY") || msg.equals("SERVICEORDER") || msg.equals("CUSTOMERDETAILS"))
      {
        schemaXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><status>Operation not supported</status>";
      }
      else
      {
        schemaName = new StringBuffer().append(msg.toLowerCase()).append("_sync_response.xsd").toString();
        schemaXML = this.composeSchema(schemaName);
      }
    }
    else
    if (this.operation == SELECT)
    {
      schemaName = new StringBuffer().append(msg.toLowerCase()).append("_get_response.xsd").toString();
      schemaXML = this.composeSchema(schemaName);
    }
    return schemaXML;
  } //end of responseSchema()

  private final byte[] loadBytesFromStream(InputStream in) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    int nRead;

    while ((nRead = in.read(chunk)) != -1)
    {
      buf.write(chunk, 0, nRead);
    }

    return buf.toByteArray();
  }

  //done for providing necesary schemas
  private final String composeSchema(String schemaName)
  {
    String schemaXML = null;
    // The URL is used only to check that the resource exists; its content is read from the
    // separate stream.
    URL urlSchema = this.getClass().getResource(new StringBuffer("schemas/").append(schemaName).toString());
    InputStream schemaStream = this.getClass().getResourceAsStream(new StringBuffer("schemas/").append(schemaName).toString());
    if (urlSchema == null)
    {
      String errmsg = new StringBuffer("Error: Schema ").append(schemaName).append(" not found.").toString();
      logger.fatal(errmsg);
      throw new IllegalArgumentException(errmsg);
    }
    else
    {
      try
      {
        // The stream is read until it ends, so the whole resource is loaded.
        byte[] bytes = loadBytesFromStream(schemaStream);
        // Bytes are decoded with the platform default charset, not the UTF-8 the schemas declare.
        schemaXML = (new String(bytes));
      }
      catch (IOException ex)
      {
        String errmsg = "IOException.File not found";
        logger.fatal(errmsg);
        throw new IllegalArgumentException(errmsg);
      }
    }
    return schemaXML;
  } //end of composeSchema()

  // Returns the text after the first line, or an empty string if there is none
  private final String removeFirstLine(String in)
  {
    String out = "";
    // With no newline, or a newline as the last character, the result is empty.
    int endOfFirstLine = in.indexOf("\n");
    if (endOfFirstLine != -1)
    {
      if (endOfFirstLine + 1 < in.length())
      {
        out = in.substring(endOfFirstLine + 1);
      }
    }
    return out;
  }

  private final void initFields()
  {
    NAME = new String[] {
        "INSERT", "UPDATE", "DELETE", "SELECT"
        // The order is important
    };
  }

  public BaanOperation(ILogger logger, String parentLocation, BaanNode xmlnode, int operation)
  {
    initFields();
    this.logger = logger;
    this.operation = operation;
    this.xmlnode = xmlnode;
    // operation must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException here.
    LOCATION = new StringBuffer().append(parentLocation).append('/').append(this.NAME[operation]).toString();
  }

}
