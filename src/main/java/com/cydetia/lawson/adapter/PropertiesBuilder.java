/*
 * Assembles property XML out of string fragments. buildHeader opens the properties element and
 * writes the iwaf.description entry, buildComplex or buildCollection writes the body, and
 * buildFooter closes the element, so callers must concatenate the pieces in that order. Property
 * is the immutable name, type, value and description record that both body builders read.
 */
package com.cydetia.lawson.adapter;

/**
 * The class <code>PropertiesBuilder</code> provides utility
 * services for generating component specific property XML.
 *
 */
public class PropertiesBuilder {

  /**
   * description defaults to an empty string, and neither builder writes it.
   */
  static class Property {
    final String name;
    final String type;
    final String value;
    final String description;
    Property(String name, String type, String value, String description) {
      this.name = name;
      this.type = type;
      this.value = value;
      this.description = description;
    }
    Property(String name, String type, String value) {
      this(name,type,value,"");
    }
  }
  
  static Property propertyFactory(String name, String type, String value) {
    return new Property(name,type,value);
  }
  
  static Property propertyFactory(String name, String type, String value, String description) {
    return new Property(name,type,value,description);
  }
  
  
  static String buildHeader(String iwafDescription) {
    StringBuffer sb = new StringBuffer();
    sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
      sb.append("<simpleProperty type=\"string\" name=\"iwaf.description\">");
      sb.append(iwafDescription);
      sb.append("</simpleProperty>");
    return sb.toString();
  }
  
  static String buildFooter() {
    return "</properties>";
  }
  
  static String buildComplex(String name, Property[] property) {
    StringBuffer sb = new StringBuffer();
    sb.append("<complexProperty name=\"");
    sb.append(name);
    sb.append("\">");
    // Each property becomes one simpleProperty with its type and name as attributes and its value
    // as text, in array order; an empty array gives an empty complexProperty.
    for (int i=0;i<property.length; i++) {
      sb.append("<simpleProperty type=\"");
      sb.append(property[i].type);
      sb.append("\" name=\"");
      sb.append(property[i].name);
      sb.append("\">");
      sb.append(property[i].value);
      sb.append("</simpleProperty>");
    }
    sb.append("</complexProperty>");
    return sb.toString();
  }
  
  /* <collection name="Inventory">
      <column name="Part" type="string">
        <field>501</field>
        <field>502</field>
      </column>
      <column name="Description" type="string">
        <field>Widget</field>
        <field>Sprocket</field>
      </column>
    </collection> */
      
  
  static String buildCollection(String name, Property[] property, String[] value) {
    // Every column gets the whole value array, so with properties Part and Description and values
    // 501 and 502, both columns hold fields 501 and 502; an empty value array gives empty columns.
    StringBuffer sb = new StringBuffer();
    sb.append("<collection name=\"");
    sb.append(name);
    sb.append("\">");
    for (int i=0;i<property.length; i++) {
      sb.append("<column name=\"");
      sb.append(property[i].name);
      sb.append("\" type=\"");
      sb.append(property[i].type);
      sb.append("\">");
      for (int j=0; j<value.length; j++) {
        sb.append("<field>");
        sb.append(value[j]);
        sb.append("</field>");
      }
      sb.append("</column>");
    }
    sb.append("</collection>");
    return sb.toString();
  }
  
}
