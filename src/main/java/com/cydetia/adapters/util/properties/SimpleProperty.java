/*
 * Holds one named, typed string property and writes it as a simpleProperty XML element. The
 * constructors reject a null name or type, and any type outside a fixed set of seven words. Value
 * and description may stay null.
 */
package com.cydetia.adapters.util.properties;

/**  Class simple property is a property with a string name, a type and a
     string value.
 */
public class SimpleProperty
{
  private String name;
  private String type;
  private String description;
  private String value;

  String getName() { return name; }

 /**
  *  String can be of type: 
  *  string, enum, passwd, int, file, dir, boolean.
  */
  String getType() { return type; }

  public void setDescription(String description)
    { this.description = description; }

  String getDescription() { return description;  }

  void setValue(String value) { this.value = value; }

  String getValue() { return value; }

  /**
   * Name, description and the element value go through encode2XML. Type is written exactly as
   * stored.
   */
  public String toXML()
    {
      final StringBuffer sb = new StringBuffer();
      sb.append(XMLProperties.NEWLINE);
      sb.append("      <simpleProperty type=\"");
      sb.append(type);
      sb.append('"');
      sb.append(" name=\"");
      sb.append(Properties.encode2XML(name));
      // The closing quote of the name attribute is written by whichever later branch runs, so each
      // branch begins with a quote.
      if(description != null)
        {
          sb.append("\" description=\"");
          sb.append(Properties.encode2XML(description));
        }
      // A null value gives a self-closing element, e.g. name "a", type "string" gives
      // <simpleProperty type="string" name="a"/>. An empty string gives an open and close pair.
      if (value != null)
        {
          sb.append("\">");
          sb.append(Properties.encode2XML(value));
          sb.append("</simpleProperty>");
        }
      else
        sb.append("\"/>");
      return sb.toString();
    }

  SimpleProperty(String name, String type)
    {
      this.name = name;
      this.type = type;
      if (name == null || type == null)
        throw new IllegalArgumentException("name or type is  null.");
      // The match is case-sensitive, so a type of "String" is rejected.
      if(!("string".equals(type))
        && !("enum".equals(type))
        && !("passwd".equals(type))
        && !("int".equals(type))
        && !("file".equals(type))
        && !("dir".equals(type))
        && !("boolean".equals(type)))
          throw new IllegalArgumentException("unknown value for type: "
              + type);
    }

  SimpleProperty( String name
                , String type
                , String value)
    {
      // Delegates first, so the name and type checks run before value is stored.
      this(name, type);
      this.value = value;
    }

   SimpleProperty( String name
                 , String type
                 , String description
                 , String value)
     {
       this(name, type);
       this.description = description;
       this.value = value;
     }
}
