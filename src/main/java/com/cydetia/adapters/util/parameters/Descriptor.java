/*
 * Holds the root of a parameter descriptor: an optional format name, a channel name and an ordered
 * list of options, and renders them back to XML. Options are kept in the order added and written
 * in that order, either all of them or one picked by index, inside a single descriptor element.
 */
package com.cydetia.adapters.util.parameters;

import java.util.ArrayList;
import java.util.List;

public class Descriptor 
{
    public static final int FT_DESIGN  = 0;
    public static final int FT_SERVICE = 1;
    public static final int FT_EVENT   = 2;

    /**
     * Indexed by the FT_ constants, so formats[FT_EVENT] is "event", the only format that gets a
     * channel attribute in toXML.
     */
    public static final String formats[] = {"design", "service", "event"};
    private List           options;
    private String         format, channelName;
  
    /**
     * Returns the list field itself, so callers that change it change this descriptor.
     */
    List getOptions()
    {
        return options;
    }

    String getFormat()
    {
        return format;
    }
 
    String getChannelName()
    {
        return channelName;
    }
 
    public Option addOption(String title)
    {
        Option op = new Option(title);
        options.add(op);
        return op;
    }


    void addOption(Option op)
    {
        options.add(op);
    }

    public void setFormat(String format)
    {
        this.format = format;
    }
    
    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }
    
    String toXML(int idx)
    {
        StringBuffer sb = new StringBuffer("<descriptor");
        if (format != null) {
            sb.append(" format=\"").append(format).append('"');
            if (format.equals(formats[2]))
                sb.append(" channel=\"").append(channelName).append('"');
        }
        sb.append('>');
        // An index of -1 writes every option, and an index at or past the option count writes an
        // empty descriptor element instead of failing.
        if (idx == -1) {
            int len = options.size();
            for (int i = 0; i < len; i++)
                sb.append(((Option) options.get(i)).toXML());
        } else {
            if (idx < options.size()) {
                sb.append(((Option) options.get(idx)).toXML());
            } 
        }
        sb.append(XMLParameterDescriptor.NEWLINE).append("</descriptor>");
        return sb.toString();
    }

    public String toXML()
    {
        return toXML(-1);
    }

    public String toString()
    {
        return toXML(-1);
    }

    private final void initFields()
    {
        options = new ArrayList();
    }

    public Descriptor()
    {
        initFields();
    }
}
