/*
 * Describes one named, labelled, typed parameter with an optional description, enum list, default
 * and current value, and writes itself as a param element. Construction accepts only the seven
 * TYPE_ strings and rejects a null name or label. Values of the passwd type pass through XDCrypto
 * when set and again when read, so the field holds the transformed form and toXML writes that
 * form.
 */
package com.cydetia.adapters.util.parameters;

import com.cydetia.adapters.util.XMLUtils;
import com.melnero.util.XDCrypto;

public class Parameter 
{
    public final static String TYPE_STRING  = "string";
    public final static String TYPE_ENUM    = "enum";
    public final static String TYPE_PASSWD  = "passwd";
    public final static String TYPE_INT     = "int";
    public final static String TYPE_FILE    = "file";
    public final static String TYPE_DIR     = "dir";
    public final static String TYPE_BOOLEAN = "boolean";

    /**
     * required starts true through initFields, so a parameter is required unless told otherwise.
     */
    private String  name, label, type;
    private String  description;
    private boolean required;
    private String  enumValues, defaultValue;
    private String  value;

    String getName()
    {
        return name;
    }

    String getLabel()
    {
        return label;
    }

    String getType()
    {
        return type;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }

    String getDescription()
    {
        return description;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    boolean isRequired()
    {
        return required;
    }

    public void setEnum(String enumValues)
    {
        this.enumValues = enumValues;
    }

    String getEnum()
    {
        return enumValues;
    }

    public void setDefault(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    String getDefault()
    {
        return defaultValue;
    }

    void setValue(String value)
    {
        // Because the constructor admits only the seven fixed types, endsWith matches only passwd
        // here; a null value is kept as is.
        if (value != null && type.endsWith(TYPE_PASSWD))
            this.value = XDCrypto.crypto(true, value);
        else 
            this.value = value;
    }

    String getValue()
    {
        if (value != null && type.endsWith(TYPE_PASSWD)) {
            String newValue = XDCrypto.crypto(false, value);
            return newValue;
        } else
            return value;
    }

    public String toXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(XMLParameterDescriptor.NEWLINE);
        sb.append("      ").append("<param name=\"").append(name).append('"')
                          .append(" label=\"").append(XMLUtils.encode2XML(label)).append('"')
                          .append(" type=\"").append(type).append('"');
        if (description != null)
            sb.append(" description=\"").append(XMLUtils.encode2XML(description)).append('"');
        // Only a false flag is written, since required defaults to true and an absent attribute
        // therefore means required.
        if (!required)
            sb.append(" required=\"").append(required).append('"');
        if (enumValues != null)
            sb.append(" enum=\"").append(XMLUtils.encode2XML(enumValues)).append('"');
        if (defaultValue != null)
            sb.append(" default=\"").append(XMLUtils.encode2XML(defaultValue)).append('"');
        if (value != null)
            sb.append(" value=\"").append(XMLUtils.encode2XML(value)).append('"');
        sb.append("/>");

        return sb.toString();
    }

    private final void initFields()
    {
        required = true;
    }

    /**
     * Fields are set before validation, but the exception keeps the half-built object from ever
     * reaching a caller. A null type fails every equals test and is reported as unknown.
     */
    Parameter(String name, String label, String type)
    {
        initFields();
        this.name  = name;
        this.label = label;
        this.type  = type;

        if (name == null || label == null) {
            throw new IllegalArgumentException("name or label is  null.");
        }
        
        else if (!TYPE_STRING.equals(type) &&
            !TYPE_ENUM.equals(type) &&
            !TYPE_PASSWD.equals(type) &&
            !TYPE_INT.equals(type) &&
            !TYPE_FILE.equals(type) &&
            !TYPE_DIR.equals(type) &&
            !TYPE_BOOLEAN.equals(type)) {
            throw new IllegalArgumentException("unknown value for type: " + type);
        }
    }

    /**
     * strReq turns required off only when it equals FALSE ignoring case, so "false" or "False"
     * gives false, "no" gives true, and null keeps the default true. The value goes through
     * setValue last, once type is known, so a passwd value is transformed.
     */
    Parameter(String name, String label, String type, String description, String strReq,
            String enumValues, String defaultValue, String value)
    {
        this(name, label, type);
        
        this.description = description;
        if (strReq != null)
            required = !(strReq.toUpperCase().equals("FALSE"));
        this.enumValues = enumValues;
        this.defaultValue = defaultValue;
        setValue(value);
    }
}
