/*
 * Wraps a PropertyTable in a scroll pane inside a resizable, closable, maximizable and iconifiable
 * internal frame that starts at 200 by 150 pixels. The main method builds one over the sample rows
 * of PropertyModel and places it in a plain frame. The process exits with status 1 once that frame
 * is disposed.
 */
package com.cydetia.lawson.browser.property;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

public class PropertyInternal extends JInternalFrame {
	
	/**
	 * Only for testing
	 */
	public static void main(String[] args) {
		PropertyInternal p = new PropertyInternal("Property Page", new
			PropertyTable(new PropertyModel ()));
		p.show ();

		final JFrame frame = new JFrame ("Testing property component");
		frame.addWindowListener (new WindowAdapter () {
			final public void windowClosed (WindowEvent e) {
				System.out.println ("Exiting ....");
				System.exit (1);
			}
		});
		// DISPOSE_ON_CLOSE makes closing the window fire windowClosed, which is where the exit
		// happens.
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.setSize (200, 350);
		frame.getContentPane ().add (p);
		frame.show ();
		frame.pack ();
	}

	public PropertyInternal(String title, PropertyTable table) {
		super(title, true, true, true, true);
		JScrollPane scrollPane = new JScrollPane(table);
		getContentPane().add(scrollPane);
		setSize (200, 150);
	}
}
