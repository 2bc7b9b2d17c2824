/*
 * Groups parameters under a title, keeps them in the order added, and writes them as an indented
 * group element in which each parameter renders itself. Options own groups, and the array and name
 * views here feed the option-wide views that flatten all groups.
 */
package com.cydetia.adapters.util.parameters;

import com.cydetia.adapters.util.XMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Object Oriented structure includes Informational methods and a 
 * toXML method which dumps the object model into an XML stream.
 * 
 */
public class Group
{
    private String         title;
    private List           group;

    public Parameter addParameter(String name, String label, String type)
    {
        Parameter par = new Parameter(name, label, type);
        add(par);
        return par;
    }
    
    String getTitle()
    {
        return title;
    }

    /**
     * Returns a new array in insertion order, so changing the array does not change the group, but
     * the Parameter objects in it are shared.
     */
    Parameter[] getParameters()
    {
        Parameter[] parms = new Parameter[group.size()];
        parms = (Parameter[]) group.toArray(parms);
        return parms;
    }

    String[] getParameterNames()
    {
        List      parmNames = new LinkedList();
        Iterator  i = group.iterator();
        Parameter parm;
    
        while(i.hasNext()) {
            parm = (Parameter) i.next();
            parmNames.add(parm.getName());        
        }
        
        // Names come out in insertion order, duplicates included.
        return (String[]) parmNames.toArray(new String[0]);
    }

    void add(Parameter parm)
    {
        group.add(parm);
    }

    /**
     * The title is escaped as an attribute value.
     */
    public String toXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(XMLParameterDescriptor.NEWLINE);
        sb.append("    <group");
        // Null and empty titles both produce no title attribute, since the constructors turn null
        // into an empty string.
        if (title != null && title.length() > 0)
            sb.append(" title=\"").append(XMLUtils.encode2XML(title)).append('"');
        sb.append('>');
        Iterator i = group.iterator();
        while(i.hasNext()) {
            Parameter parm = (Parameter) i.next();
            sb.append(parm.toXML());
        }
        sb.append(XMLParameterDescriptor.NEWLINE);
        sb.append("    </group>");
        
        return sb.toString();
    }

    /**
     * A null title becomes the empty string, so getTitle never returns null.
     */
    public Group(String title)
    {
        super();
        if (title == null)
               this.title = "";        
        else this.title = title;

        group = new ArrayList();
    }

    public Group()
    {
        super();
        title = "";
        group = new ArrayList();
    }
}
