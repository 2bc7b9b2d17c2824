/*
 * Stand-in for the Siebel Java Data Bean's property set: a value, a type and named properties,
 * the arguments and results of a business service method.
 */
package com.siebel.data;

import java.util.HashMap;
import java.util.Map;

public class SiebelPropertySet {
    private String value = "";
    private String type = "";
    private Map properties = new HashMap();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Null when the property is not set. */
    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
