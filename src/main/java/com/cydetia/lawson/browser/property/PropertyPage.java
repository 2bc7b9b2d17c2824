/*
 * Lays the model's rows out as a form inside a 20-pixel empty border. Each name becomes a label in
 * a single-column grid in the center, and each value becomes a text field in a matching grid on
 * the right.
 */
package com.cydetia.lawson.browser.property;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertyPage extends JPanel {
	private PropertyModel model;

	public PropertyModel getPropertyModel() {
		return model;
	}

	private final void addRows(JPanel labelPane, JPanel fieldPane) {
		for (int i = 0; i < model.getRowCount(); i++) {
			// Both cells are cast to String, so every row must hold a string name and value. Each
			// text field is filled once, and typing into it does not change the model.
			labelPane.add(new JLabel((String)model.getValueAt(i, 0)));
			fieldPane.add(new JTextField((String)model.getValueAt(i, 1)));
		}		
	}

	public PropertyPage(PropertyModel model){
		this.model = model;
		JPanel labelPane = new JPanel();
		labelPane.setLayout(new GridLayout(0, 1));
		JPanel fieldPane = new JPanel();
		fieldPane.setLayout(new GridLayout(0, 1));
		addRows(labelPane, fieldPane);
		
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		setLayout(new BorderLayout());
		add(labelPane, BorderLayout.CENTER);
		add(fieldPane, BorderLayout.EAST);
	}
}
