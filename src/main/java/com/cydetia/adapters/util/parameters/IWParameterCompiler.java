/*
 * Parses a parameter descriptor from an XML string and answers questions about it by option index
 * and parameter name. The constructor hands the string to XMLParameterDescriptor, fails on any
 * reported parse error, then keeps the resulting Descriptor and its option list, which every later
 * lookup shares. Index-based methods validate the option index, and for groups also the group
 * index, before reaching into the list, while name-based methods rebuild the option's
 * name-to-parameter map on every call. Values set through setParameterValue are stored on the
 * shared Parameter objects, so they appear in later XML output.
 */
package com.cydetia.adapters.util.parameters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IWParameterCompiler
{
    /**
     * Line separator of the running platform, placed around the flattened descriptor built by
     * toXML(int).
     */
    private static final String NEWLINE   = System.getProperty("line.separator");
    /**
     * Sample descriptors of increasing structure: a flat param list, one option with one group,
     * two options under the design format, an event format with a channel plus an empty option,
     * and an empty descriptor.
     */
    private static final String xml       = "<descriptor>"
                                          + " <param name=\"host\"     label=\"Host\"     type=\"string\" required=\"true\" > </param>"
                                          + " <param name=\"port\"     label=\"Port\"     type=\"string\" required=\"true\" >a</param>"
                                          + " <param name=\"user\"     label=\"User\"     type=\"string\" required=\"true\"/>"
                                          + " <param name=\"password\" label=\"Password\" type=\"passwd\" required=\"true\" ></param>"
                                          + " <param name=\"cgiroot\"  label=\"CGI Root\" type=\"string\" required=\"true\" /></descriptor>";
    private static final String xml2      = "<descriptor>"
                                          + " <option>"
                                          + " <group>"
                                          + " <param name=\"host\"     label=\"Host\"     type=\"string\" required=\"true\" > </param>"
                                          + " <param name=\"port\"     label=\"Port\"     type=\"string\" required=\"true\" >a</param>"
                                          + " <param name=\"user\"     label=\"User\"     type=\"string\" required=\"true\"/>"
                                          + " <param name=\"password\" label=\"Password\" type=\"passwd\" required=\"true\" ></param>"
                                          + " </group>"
                                          + " </option>"
                                          + "</descriptor>";
    private static final String xml3      = "<descriptor format=\"design\">"
                                          + " <option>"
                                          + " <group>"
                                          + " <param name=\"host\"     label=\"Host\"     type=\"string\" required=\"true\" > </param>"
                                          + " <param name=\"port\"     label=\"Port\"     type=\"string\" required=\"true\" >a</param>"
                                          + " <param name=\"user\"     label=\"User\"     type=\"string\" required=\"true\"/>"
                                          + " <param name=\"password\" label=\"Password\" type=\"passwd\" required=\"true\" ></param>"
                                          + " </group>"
                                          + " </option>"
                                          + " <option>"
                                          + " <group>"
                                          + " <param name=\"host1\"     label=\"Host\"     type=\"string\" default=\"test\" required=\"true\" > </param>"
                                          + " <param name=\"port1\"     label=\"Port\"     type=\"string\" required=\"true\" >a</param>"
                                          + " <param name=\"user1\"     label=\"User\"     type=\"string\" required=\"true\"/>"
                                          + " <param name=\"password1\" label=\"Password\" type=\"passwd\" required=\"true\" ></param>"
                                          + " </group>"
                                          + " </option>"
                                          + "</descriptor>";
    private static final String xml4      = "<descriptor format=\"event\" channel=\"testchannel\">"
                                          + " <option>"
                                          + " <group>"
                                          + " <param name=\"host\"     label=\"Host\"     type=\"string\" required=\"true\" > </param>"
                                          + " <param name=\"port\"     label=\"Port\"     type=\"string\" required=\"true\" >a</param>"
                                          + " <param name=\"user\"     label=\"User\"     type=\"string\" required=\"true\"/>"
                                          + " <param name=\"password\" label=\"Password\" type=\"passwd\" required=\"true\" ></param>"
                                          + " </group>"
                                          + " </option>"
                                          + " <option/></descriptor>";
    private static final String xml5      = "<descriptor/>";

    private Descriptor          descriptor;
    /**
     * The same list object the descriptor holds, not a copy, so options added to the descriptor
     * later are seen here too.
     */
    private List                optionsList;
  
    public String getFormat()
    {
        return descriptor.getFormat();
    }
    
    public String getChannelName()
    {
        return descriptor.getChannelName();
    }

    /**
     * Titles come back in option order, so position i in the array matches option index i in the
     * other methods.
     */
    public String[] getOptionNames()
    {
        List optionNames = new LinkedList();
        Iterator i = optionsList.iterator();
        Option option;
    
        while(i.hasNext()) {
            option = (Option) i.next();
            optionNames.add(option.getTitle());        
        }
        
        return (String[]) optionNames.toArray(new String[0]);
    }
    
    public String[] getGroupNames(int idx)
    {
        checkOptionIdx(idx);
        Option option = (Option) optionsList.get(idx);
        return option.getGroupNames();
    }
    
    public String[] getOptionParameterNames(int idx)
    {
        checkOptionIdx(idx);
        Option option = (Option) optionsList.get(idx);
        return option.getParameterNames();
    }

    /**
     * Validates both indexes first, so a bad group index yields a message naming the option and
     * its group count rather than a bare list index error.
     */
    public String[] getGroupParameterNames(int idx1, int idx2)
    {
        checkOptionIdx(idx1);
        checkGroupIdx(idx1, idx2);
        Option option = (Option) optionsList.get(idx1);
        return option.getGroupParameterNames(idx2);
    }
    
    /**
     * Like the other parameter accessors, this throws IllegalArgumentException when the option
     * index is out of range or the name is not found in that option.
     */
    public String getParameterLabel(int idx, String name)
    {
        return getParameter(idx, name).getLabel();
    }
    
    public String getParameterType(int idx, String name)
    {
        return getParameter(idx, name).getType();
    }
    
    public String getParameterDescription(int idx, String name) 
    {
        return getParameter(idx, name).getDescription();
    }

    public boolean isParameterRequired(int idx, String name) 
    {
        return getParameter(idx, name).isRequired();
    }

    public String getParameterEnum(int idx, String name) 
    {
        return getParameter(idx, name).getEnum();
    }

    public String getParameterDefault(int idx, String name) 
    {
        return getParameter(idx, name).getDefault();
    }

    public String getParameterValue(int idx, String name) 
    {
        return getParameter(idx, name).getValue();
    }

    /**
     * For a passwd parameter, Parameter.setValue stores the value run through XDCrypto, and
     * getParameterValue runs it back through with the opposite flag.
     */
    public void setParameterValue(int idx, String name, String value) 
    {
        getParameter(idx, name).setValue(value);
    }

    /**
     * Valid indexes run from 0 to size minus 1; with two options, index 2 fails with Invalid
     * optionIdx '2' total '2'. An empty option list rejects every index.
     */
    private final void checkOptionIdx(int idx)
    {
        if (idx < 0 || idx > optionsList.size()-1)
            throw new IllegalArgumentException(
                                new StringBuffer("Invalid optionIdx '")
                                .append(idx).append("' total '").append(optionsList.size())
                                .append("'.").toString());
        
    }

    /**
     * Group indexes are checked against the chosen option's group count, so with one group only
     * index 0 passes.
     */
    private final void checkGroupIdx(int idx1, int idx2)
    {
        checkOptionIdx(idx1);
        Option option = (Option)optionsList.get(idx1);
        if (idx2 < 0 || idx2 > option.size()-1)
            throw new IllegalArgumentException(
                                new StringBuffer("Invalid groupIdx '")
                                .append(idx2).append("' for option '")
                                .append(idx1).append("' with total '").append(option.size())
                                .append(" groups'.").toString());
    }

    /**
     * The map is rebuilt from the option's groups on every call, so each parameter lookup walks
     * all groups and repeats any duplicate-name warnings; when names repeat, the last group's
     * parameter wins.
     */
    private final Map getParametersMap(int idx)
    {
        if (optionsList == null)
            throw new IllegalStateException("Descriptor has NO options");

        checkOptionIdx(idx);
        Map optionParmsMap = ((Option)optionsList.get(idx)).getParametersMap();
        
        return optionParmsMap;
    }

    /**
     * Matching is an exact, case-sensitive map lookup on the name.
     */
    private final Parameter getParameter(int idx, String name) 
    {
        Map optionParmsMap = getParametersMap(idx);
        Parameter parm = (Parameter)optionParmsMap.get(name);
        if (parm == null)
            throw new IllegalArgumentException(
                                new StringBuffer("Parameter '")
                                  .append(name).append("' doesn't exist.")
                                  .toString());
        return parm;
    }

    public String toXML()
    {
        return descriptor.toXML();
    }

    /**
     * Keeps the descriptor's format and channel attributes and the option and group wrappers for
     * one option; an index past the last option gives an empty descriptor element rather than an
     * exception.
     */
    public String optionToXML(int idx)
    {
        return descriptor.toXML(idx);
    }

    /**
     * Unlike optionToXML, this drops the format, channel, option and group elements and lists the
     * option's parameters from all its groups, in order, directly under a bare descriptor element;
     * the index is validated first.
     */
    public String toXML(int idx)
    {
        checkOptionIdx(idx);
        Option option = (Option) optionsList.get(idx);
        StringBuffer sb = new StringBuffer();
        
        sb.append(NEWLINE).append("<descriptor>");
        Iterator i = option.getParametersList().iterator();
        while(i.hasNext()) {
            Parameter parm = (Parameter) i.next();
            sb.append(parm.toXML());
        }
        sb.append(NEWLINE).append("</descriptor>");
        return sb.toString();
    }
    
    /**
     * Demonstration run on the event sample: prints format and channel, walks each option's groups
     * and their parameter names, then the flattened names per option, then the whole descriptor
     * and the first option as XML.
     */
    public static void main(String[] args) 
    {
        IWParameterCompiler pc = new IWParameterCompiler(xml4);
        System.out.println("Format:"+pc.getFormat());
        System.out.println("channelName:"+pc.getChannelName());
        String[] options = pc.getOptionNames();
        printArray("Options", options);
        String[] parms, groups;
        for (int i = 0; i < options.length; i++) {
            groups = pc.getGroupNames(i);
            printArray("Groups for Option: "+i, groups);
            for (int j = 0; j < groups.length; j++) {
                parms = pc.getGroupParameterNames(i, j);
                printArray("Parameters for Option: "+i+" group: "+j, parms);
            }
        }
        for (int i = 0; i < options.length; i++) {
            parms = pc.getOptionParameterNames(i);
            printArray("Parameters for Option: "+i, parms);
        }
        System.out.println(pc.toXML());
        System.out.println(pc.optionToXML(0));
    }

    private final static void printArray(String title, Object[] array)
    {
        System.out.println(new StringBuffer("***** ").append(title).toString());
        for (int i = 0; i < array.length; i++)
            System.out.println(new StringBuffer("      ").append(i).append(": '").append(array[i]).append('\'').toString());
    }
   
    /**
     * Throws IllegalArgumentException carrying the parser's error text when parsing reports an
     * error.
     */
    public IWParameterCompiler(String xmlString)
    {
        XMLParameterDescriptor parser = new XMLParameterDescriptor(xmlString);
        if (parser.hasError())
            throw new IllegalArgumentException(parser.errorToString());
        descriptor = parser.getDescriptor();
        optionsList = descriptor.getOptions();
    }
}
