/*
 * Swing panel that shows one screen form. The form's tree sits on the left, its properties table
 * on the right, and its console underneath. Each view is built by the form and given this panel,
 * so the form can later swap the right side through setPropertiesPane or show results through
 * setDataPane.
 */
package com.cydetia.lawson.api;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class LawsonBrowserPanel extends JPanel {

  private ILogan    logan;
  private IScreenForm form;
  private JSplitPane	splitLRPane;
  private JSplitPane	splitTBPane;

	public Dimension	getPreferredSize() {
		return new Dimension(400,500);
	}
	
	/**
	 * The outer vertical split holds the tree and properties split above the console. A resize
	 * weight of 1.0 gives all extra height to the upper part, so the console keeps its size when
	 * the panel grows.
	 */
	private final void 	initGUI(IScreenForm form) {
		
		splitLRPane	= new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
		splitTBPane	= new JSplitPane( JSplitPane.VERTICAL_SPLIT );
		splitTBPane.setDividerSize(5);
		splitTBPane.setResizeWeight(1.0d);
		
		splitTBPane.setTopComponent(splitLRPane);
		// The console must be a JTabbedPane, because setDataPane casts the bottom component to
		// one.
		splitTBPane.setBottomComponent(form.getConsole(this));
		
		JScrollPane treePane	= new JScrollPane(form.getTree(this));
		
		splitLRPane.setDividerSize(5);
		splitLRPane.setLeftComponent(treePane);
		splitLRPane.setRightComponent(form.getPropertiesTable());
		
		this.add(new JLabel("  iWayLawson Adapter Form explorer"));
		this.add(splitTBPane);
		
	}
	
	public  void	setPropertiesPane(JComponent component)
	{
		// splitLRPane exists only after initGUI, which the constructor runs, so this is usable
		// once construction ends.
		splitLRPane.setRightComponent(component);
	}
	
	/**
	 * Replaces the "Data" tab of the console with the given component and selects it.
	 */
	public void	setDataPane(JComponent component) {
		JTabbedPane console	= (JTabbedPane)splitTBPane.getBottomComponent();
		// Any earlier "Data" tab is removed first, so repeated calls keep one such tab. The new
		// tab is added at the end and then selected.
		int idx				= console.indexOfTab("Data");
		if (idx != -1) {
			console.remove(idx);
		}
			
		console.add("Data", new JScrollPane(component));
		
		console.setSelectedIndex(console.indexOfTab("Data"));
			
		
	}

	/**
	 * @return the logan
	 */
	public  ILogan getLogan() {
		return logan;
	}
	

	/**
	 * @return Returns the form.
	 */
	public  IScreenForm getForm() {
		return form;
	}
	public 		LawsonBrowserPanel( 
											ILogan	logan,
											IScreenForm form ) {
		
		// Both fields are set before initGUI, so any getter call made while the form builds its
		// views already returns them.
		this.logan	= logan;
		this.form	= form;
		initGUI(form);
		// BoxLayout Y_AXIS stacks the title label above the split pane.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
	}
}
