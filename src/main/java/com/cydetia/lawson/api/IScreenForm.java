/*
 * Describes one screen form: its identifying fields, its field lines, XML and XSD renderings, and
 * Swing views built for a LawsonBrowserPanel. getConsole must return a JTabbedPane, because
 * LawsonBrowserPanel.setDataPane casts the console to one.
 */
package com.cydetia.lawson.api;

import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

public interface IScreenForm {

	int	getFormNumber();
	boolean	hasFormNumber();
	boolean	isProgramOnline();
	String	getName();
	String	getProductLine();
	String	getProgramType();
	String	getToken();
	String	getScreen();
	String	getTitle();
	String	getSystem();
	List	getElements();
	
	String[]	getLines();
	int			getFieldsNumber();
	void	setFieldIDValue( String fieldID, String value );
	JComponent	getConsole(LawsonBrowserPanel browser);
	JComponent	getTree(LawsonBrowserPanel browser);
	JComponent	getPropertiesTable();
	String	toXML();
	String	toXSD();
	String	toRequestXSD();
	String	toResponseXSD();
	Vector	getFieldVector( int line );
	
	
}
