/*
 * Describes an insert operation on a component interface as XML for design tooling.
 * inParametersDescription lists the fixed component parameters, then one required element per
 * create key, then one optional element per field, reading both lists from the parent sci on every
 * call. outParametersDescription returns an empty row. properties builds a Properties tree of keys
 * and fields and serializes it with toXML.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;

import java.util.List;

public class SCIInsert extends SCIOperation
{
  private static final String opName = "insert";

  public String inParametersDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<parms>");
    // These element names match the CIName, CIOp and CIRow constants of the base class.
    sb.append("<component.name type=\"string\" description=\"\" required=\"true\" />");

    sb.append("<component.operation type=\"string\" description=\"\" required=\"true\" />");

    sb.append("<component.row type=\"int\" description=\"\" required=\"true\" />");

    PSoftKey pkey = null;
    // Insert uses the create keys, while query and update use the get keys. Each key becomes a
    // required element; a key ID with runtime type string yields <key.ID type="string"
    // description="" required="true" />.
    List createKeyList = this.sci.getCreateKeyList();
    for (int i = 0; i < createKeyList.size(); ++i) {
      pkey = (PSoftKey)createKeyList.get(i);
      sb.append("<key." + pkey.getKey() + " type=\"" + pkey.getRuntimeType() + "\" description=\"\" required=\"true\" />");
    }

    List fieldList = this.sci.getFieldList();
    PSoftProperty pprop = null;
    for (int i = 0; i < fieldList.size(); ++i) {
      pprop = (PSoftProperty)fieldList.get(i);
      // Each field element is named parent name, a dot, then field name, and is marked
      // required="false", so a caller may send any subset of fields.
      sb.append("<" +  pprop.getParentName() + '.' + pprop.getFieldName()) //$NON-NLS-1$
      .append(" type=\"" + pprop.getRuntimeType() + "\"") //$NON-NLS-1$ //$NON-NLS-2$
      .append(" description=\"\"") //$NON-NLS-1$
      .append(" required=\"false\" />"); //$NON-NLS-1$
    }
    sb.append("</parms>");

    return sb.toString();
  }

  public String outParametersDescription()
  {
    return "<row/>";
  }

  public String properties()
  {
    Properties p = new Properties();

    p.addSimpleProperty("iwaf.description", "string", "insert record use component interface " + this.sci.getName()); //$NON-NLS-1$

    PSoftKey pkey = null;
    List createKeyList = this.sci.getCreateKeyList();
    // The Keys group is added even when the create key list is empty, unlike the Fields group
    // below.
    ComplexProperty complex = p.addComplexProperty("Keys"); //$NON-NLS-1$
    complex.setDescription("");
    for (int i = 0; i < createKeyList.size(); ++i) {
      pkey = (PSoftKey)createKeyList.get(i);
      complex.addSimpleProperty(pkey.getKey(), "string", pkey.getType());
    }

    PSoftProperty pprop = null;
    List fieldList = this.sci.getFieldList();
    if (fieldList.size() > 0) {
      complex = p.addComplexProperty("Fields"); //$NON-NLS-1$
      complex.setDescription("");
      for (int i = 0; i < fieldList.size(); ++i) {
        pprop = (PSoftProperty)fieldList.get(i);
        // Entries here are named with getName(), whereas the parameter description uses
        // getFieldName().
        complex.addSimpleProperty(pprop.getParentName() + '.' + pprop.getName(),
          "string", pprop.getType());
      }
    }
    return p.toXML();
  }

  public SCIInsert(PSoftCompIntfcRPC parent)
  {
    super(parent);
    this.name = "insert";
  }
}
