package com.cydetia.adapters.util.properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a "complex" property.
 * <p>
 * A complex property contains a collection of simpleProperties.
 * <p>
 * No property names can be duplicated in a complexProperty.
 */
public class ComplexProperty {

	/**
	 * Complex property.
	 *
	 */
	private String name;

	/**
	 * Description of this complexProperty.
	 *
	 */
	private String description;

	/**
	 * List of SimpleProperty object
	 *
	 */
	private List list;

	/**
	 * provides search by name for
	 * a SimpleProperty.
	 *
	 */
	private Map map;

	/**
	 * Creates the property, registers it, and returns it so the caller can adjust it further.
	 */
	public SimpleProperty addSimpleProperty(String name, String type, String value) {
		SimpleProperty simple = new SimpleProperty(name, type, value);
		add(simple);
		return simple;
	}

	/**
	 * The list keeps insertion order for names and XML output, while the map serves lookups by
	 * name.
	 */
	void add(SimpleProperty simple) {
		list.add(simple);
		map.put(simple.getName(), simple);
	}

	String getName() {
		return name;
	}

	/**
	 * Sets the description of this complexProperty
	 * 
	 * @param s new description
	 */
	public void setDescription(String s) {
		this.description = s;
	}

	SimpleProperty[] getSimpleProperties() {
		SimpleProperty[] props = new SimpleProperty[list.size()];
		props = (SimpleProperty[]) list.toArray(props);
		return props;
	}

	String[] getSimplePropertiesNames() {

		List propsNames = new LinkedList();
		Iterator i = list.iterator();
		while (i.hasNext()) {
			SimpleProperty simple = (SimpleProperty) i.next();
			propsNames.add(simple.getName());
		}
		return (String[]) propsNames.toArray(new String[0]);
	}

	/**
	 * An unknown name throws IllegalArgumentException rather than returning null.
	 */
	String getSimplePropertyValue(String name) {

		SimpleProperty simple = (SimpleProperty) map.get(name);
		if (simple == null) {
			throw new IllegalArgumentException(
				"simpleProperty name '" + name + "' not found.");
		}
		return simple.getValue();

	}

	/**
	 * Returns an XML representation of this complexProperty.
	 */
	public String toXML() {

		// Children are written in the order they were added. The description attribute is written
		// only when set.
		StringBuffer sb = new StringBuffer();
		sb.append(XMLProperties.NEWLINE);
		sb.append("    <complexProperty");
		sb.append(" name=\"");
		sb.append(Properties.encode2XML(name));
		if (description != null) {
			sb.append("\" description=\"");
			sb.append(Properties.encode2XML(description));
		}
		sb.append("\">");

		for (Iterator i = list.iterator(); i.hasNext();) {
			SimpleProperty prop = (SimpleProperty) i.next();
			sb.append(prop.toXML());
		}

		sb.append(XMLProperties.NEWLINE);
		sb.append("    </complexProperty>");

		return sb.toString();
	}

	/**
	 * Constructor.
	 *
	 * @param name name of this property
	 */
	public ComplexProperty(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name is null.");
		}
		this.name = name;

		list = new ArrayList();
		map = new HashMap();
	}
}
