/*
 * Describes a query operation on a component interface. The input is the component name, the
 * operation and one required element per get key, with no row index. The output is a row that
 * carries every field, and properties lists only the keys.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;

import java.util.List;

public class SCIQuery extends SCIOperation
{
  private static final String opName = "query";

  public String inParametersDescription()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<parms>");
    sb.append("<" + CIName + " type=\"string\" description=\"\" required=\"true\" />"); //$NON-NLS-2$

    sb.append("<" + CIOp + " type=\"string\" description=\"\" required=\"true\" />"); //$NON-NLS-2$

    PSoftKey pkey = null;
    // Queries select records by the get keys, the same list that update uses.
    List getKeyList = this.sci.getGetKeyList();
    for (int i = 0; i < getKeyList.size(); ++i) {
      pkey = (PSoftKey)getKeyList.get(i);
      sb.append("<" + KEY + pkey.getKey() + " type=\"" + pkey.getRuntimeType() + "\" description=\"\" required=\"true\" />"); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    sb.append("</parms>");
    return sb.toString();
  }

  public String outParametersDescription()
  {
    StringBuffer sb = new StringBuffer();
    // Unlike insert and update, which return an empty <row/>, this row carries rowset="true" and
    // one optional element per field, named parent.field.
    sb.append("<row rowset=\"true\">");

    List fieldList = this.sci.getFieldList();
    PSoftProperty pprop = null;
    for (int i = 0; i < fieldList.size(); ++i) {
      pprop = (PSoftProperty)fieldList.get(i);
      sb.append("<" +  pprop.getParentName() + '.' + pprop.getFieldName()) //$NON-NLS-1$
      .append(" type=\"" + pprop.getRuntimeType() + "\"") //$NON-NLS-1$ //$NON-NLS-2$
      .append(" description=\"\"") //$NON-NLS-1$
      .append(" required=\"false\" />"); //$NON-NLS-1$
    }

    sb.append("</row>");
    return sb.toString();
  }

  public String properties()
  {
    Properties p = new Properties();

    p.addSimpleProperty("iwaf.description", "string", "Retrieve record(s) use component interface " + this.sci.getName()); //$NON-NLS-1$

    PSoftKey pkey = null;
    List getKeyList = this.sci.getGetKeyList();
    // Only the Keys group is built; no Fields group is added for a query.
    ComplexProperty complex = p.addComplexProperty("Keys"); //$NON-NLS-1$
    complex.setDescription("");
    for (int i = 0; i < getKeyList.size(); ++i) {
      pkey = (PSoftKey)getKeyList.get(i);
      complex.addSimpleProperty(pkey.getKey(), "string", pkey.getType());
    }

    return p.toXML();
  }

  public SCIQuery(PSoftCompIntfcRPC parent)
  {
    super(parent);
    this.name = "query";
  }
}
