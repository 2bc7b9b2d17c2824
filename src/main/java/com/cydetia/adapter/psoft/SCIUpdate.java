/*
 * Describes an update operation on a component interface. The input names the component, the
 * operation and a row index, then one required element per get key and one optional element per
 * field. The output is an empty row. properties lists the keys and, when any exist, the fields.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;

import java.util.List;

public class SCIUpdate extends SCIOperation
{
  private static final String opName = "update";

  public String inParametersDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<parms>");
    sb.append("<" + CIName + " type=\"string\" description=\"\" required=\"true\" />"); //$NON-NLS-2$

    sb.append("<" + CIOp + " type=\"string\" description=\"\" required=\"true\" />"); //$NON-NLS-2$

    // component.row is an int, as in insert; query has no such parameter.
    sb.append("<" + CIRow + " type=\"int\" description=\"\" required=\"true\" />"); //$NON-NLS-2$

    PSoftKey pkey = null;
    // Update locates records by the get keys, the same list that query uses, not the create keys
    // that insert uses.
    List getKeyList = this.sci.getGetKeyList();
    for (int i = 0; i < getKeyList.size(); ++i) {
      pkey = (PSoftKey)getKeyList.get(i);
      sb.append("<" + KEY + pkey.getKey() + " type=\"" + pkey.getRuntimeType() + "\" description=\"\" required=\"true\" />"); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    List fieldList = this.sci.getFieldList();
    PSoftProperty pprop = null;
    for (int i = 0; i < fieldList.size(); ++i) {
      pprop = (PSoftProperty)fieldList.get(i);
      // Each field becomes <parent.field ...> marked required="false", so any subset of fields may
      // be sent.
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

    p.addSimpleProperty("iwaf.description", "string", "Update record use component interface " + this.sci.getName()); //$NON-NLS-1$

    PSoftKey pkey = null;
    List getKeyList = this.sci.getGetKeyList();
    // The Keys group is always added, even if empty; the Fields group below is added only when at
    // least one field exists.
    ComplexProperty complex = p.addComplexProperty("Keys"); //$NON-NLS-1$
    complex.setDescription("");
    for (int i = 0; i < getKeyList.size(); ++i) {
      pkey = (PSoftKey)getKeyList.get(i);
      complex.addSimpleProperty(pkey.getKey(), "string", pkey.getType());
    }

    PSoftProperty pprop = null;
    List fieldList = this.sci.getFieldList();
    if (fieldList.size() > 0) {
      complex = p.addComplexProperty("Fields"); //$NON-NLS-1$
      complex.setDescription("");
      for (int i = 0; i < fieldList.size(); ++i) {
        pprop = (PSoftProperty)fieldList.get(i);
        // Property names use getName(), while the parameter elements use getFieldName().
        complex.addSimpleProperty(pprop.getParentName() + '.' + pprop.getName(),
          "string", pprop.getType());
      }
    }
    return p.toXML();
  }

  public SCIUpdate(PSoftCompIntfcRPC parent)
  {
    super(parent);
    this.name = "update";
  }
}
