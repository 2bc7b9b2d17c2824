package com.melnero.validate.schema;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the names of the elements open at the parser's position, root
 * first, so the error handler can name the node an error belongs to.
 */
public class xsdHandler extends DefaultHandler {
	private ArrayList list = new ArrayList();

	public ArrayList getList() {
		return list;
	}

	/**
	 * Clearing at the start of each document lets one handler be reused across parses.
	 */
	public void startDocument() {
		list.clear();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The qualified name is kept, with its prefix as written in the document.
		list.add(qName);
	}

	public void endElement(String uri, String localName, String qName) {
		// The size check keeps an unmatched end event from throwing.
		if (list.size() > 0)
			list.remove(list.size() - 1);
	}
}
