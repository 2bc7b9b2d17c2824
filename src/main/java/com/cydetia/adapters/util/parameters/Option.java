/*
 * Holds one configuration choice as an ordered list of titled groups and offers views that flatten
 * the groups' parameters: a name-keyed map for lookup, an ordered list for output, and name
 * arrays. Each view is built fresh on every call by walking the groups in order and asking each
 * one for its parameters, so nothing is cached and changes to groups show up at once. toXML nests
 * each group's own XML inside an option element.
 */
package com.cydetia.adapters.util.parameters;

import com.cydetia.adapters.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Option 
{
    private String         title;
    private List           option;
  
    public Group addGroup(String title)
    {
        Group group = new Group(title);
        option.add(group);
        return group;
    }
    
    String getTitle()
    {
        return title;
    }
    
    int size()
    {
        return option.size();
    }
    
    /**
     * Later groups overwrite earlier ones on a repeated name: if groups one and two both define
     * host, the map keeps group two's parameter and prints a warning to standard error. The
     * HashMap does not keep parameter order.
     */
    Map getParametersMap()
    {
        Map       parmsMap = new HashMap();
        Iterator  i        = option.iterator();
        Object    o;
    
        while(i.hasNext()) {
            Group group = (Group)i.next();
            Parameter[] parms = group.getParameters();
            for (int j = 0; j < parms.length; j++) {
                o = parmsMap.put(parms[j].getName(), parms[j]);
                if (o != null) {
                    System.err.println(
                            new StringBuffer("Duplicate parameter '")
                            .append(parms[j].getName()).append("'.").toString());
                }
            }
        }
        return parmsMap;   
    }
    
    /**
     * Keeps every parameter, duplicates included, in group order and then parameter order.
     */
    List getParametersList()
    {
        List       parmsList = new LinkedList();
        Iterator   i         = option.iterator();
        
        while(i.hasNext()) {
            Group group = (Group)i.next();
            Parameter[] parms = group.getParameters();
            for (int j = 0; j < parms.length; j++) {
                parmsList.add(parms[j]);
            }
        }
        return parmsList;
    }
    
    String[] getGroupNames()
    {
        List       groupNames = new LinkedList();
        Iterator   i          = option.iterator();
        Group      group;

        while(i.hasNext()) {
            group = (Group)i.next();
            groupNames.add(group.getTitle());
        }
        return (String[]) groupNames.toArray(new String[0]);
    }
    
    String[] getParameterNames()
    {
        List       parmNames = new LinkedList();
        Iterator   i         = option.iterator();
        Group      group;
        String[]   parms;

        while(i.hasNext()) {
            group = (Group)i.next();
            parms = group.getParameterNames();
            for (int j = 0; j < parms.length; j++){ 
                parmNames.add(parms[j]);        
            }
        }
        return (String[]) parmNames.toArray(new String[0]);
    }

    /**
     * The index is not checked here; IWParameterCompiler validates it before calling, and an
     * out-of-range index fails in ArrayList.get.
     */
    String[] getGroupParameterNames(int idx)
    {
        Group group = (Group)option.get(idx);
        return group.getParameterNames();
    }

    public void add(Group group)
    {
        option.add(group);
    }
    
    public String toXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(XMLParameterDescriptor.NEWLINE);
        sb.append("  <option");
        // The constructor turns a null title into an empty string, so every option is written with
        // a title attribute, possibly title="", unlike Group, which drops an empty title.
        if (title != null) {
            sb.append(" title=\"").append(XMLUtils.encode2XML(title)).append('"');
        }
        sb.append('>');

        Iterator i = option.iterator();
        while(i.hasNext()) {
            Group group = (Group)i.next();
            sb.append(group.toXML());
        }
        sb.append(XMLParameterDescriptor.NEWLINE);
        sb.append("  ").append("</option>");

        return sb.toString();
    }
    
    Option(String title)
    {
        super();
        if (title == null) 
            this.title = "";
        else 
            this.title = title;
        option = new ArrayList();
    }
}
