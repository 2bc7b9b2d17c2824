package com.cydetia.common;

import java.util.Iterator;

/**
 * Interface that provides generic access to data used to process an
 * invocation.
 */

public interface IContext {

	/*
	 * Keys for attributes used by the channel driver.
	 */

	String LOCATION = "iwaf.location";
	/**
	 * Attribute keys below all share the "iwaf." prefix, which keeps them apart from adapter keys
	 * such as "iwfile.name".
	 */
	String REC_NOT_FOUND = "iwaf.recNotFound";
	String ADAPTER_MSGID = "iwaf.adapterMessageId";
	String MSGID = "iwaf.messageId";
	String INPUT_TYPE = "iwaf.inDocType";
	String OUTPUT_TYPE = "iwaf.outDocType";
	/**
	 * These are values for INPUT_TYPE and OUTPUT_TYPE, not attribute keys.
	 */
	String TYPE_XML = "XML";
	String TYPE_CLOB = "CLOB";
	String TYPE_BLOB = "BLOB";

	/**
	 * Returns the value of an attribute in context.
	 * @param key the key of the attribute.
	 * @throws NullPointerException if <code>key</code> is null
	 * @return the value of the attribute associated with <code>key</code>
	 * @see #setAttribute(String, Object)
	 */

	Object getAttribute(String key);

	/**
	 * Returns an iterator over the names of the attributes that are
	 * in context.
	 * @return an interator over the keys of all the attributes in context.
	 */

	Iterator attributeNames();

	/**
	 * Sets the value of an attribute in context.
	 * @param key the constant used to lookup the attribute from the context object
	 * @param value the Object associated with the key
	 */

	void setAttribute(String key, Object value);

	/**
	 * Removes the attribute associated with <code>key</code>.
	 * @param key the key of the attribute.
	 */

	void removeAttribute(String key);
}
