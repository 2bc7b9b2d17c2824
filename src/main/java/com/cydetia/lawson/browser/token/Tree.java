/*
 * JTree showing one screen form, tied to a browser panel and its logger. The constructor builds
 * the Model and CellRenderer, allows any mix of rows to be selected, creates a TreeListener for
 * this tree and then selects the root. The package-level methods forward panes to the panel. They
 * also write the form's XML, XSD and generated exit sources to files, logging each result.
 */
package com.cydetia.lawson.browser.token;

import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.LawsonBrowserPanel;
import com.cydetia.lawson.api.Util;
import com.cydetia.lawson.browser.AbstractTreeModel;
import com.cydetia.lawson.generator.ExitGeneration;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree which will expand and contract according to
 * changes
 */
public class Tree extends JTree {
	private ILogger logger;
	private AbstractTreeModel model;
	private LawsonBrowserPanel panel;
	private IScreenForm form; 
	private ILogan logan; 
	
	public INode getRoot() {
		return (INode) model.getRoot();
	}

	public void update(INode node) {
		// Passes the node's root-first path to the model.
		model.firePathLeafStateChanged(node.getTreePath());
	}
	
	void setPropertiesPane(JComponent component) {
		panel.setPropertiesPane(component);
	}
	
	void setDataPane(JComponent component) {
		panel.setDataPane(component);
	}

	void createXML() {
		try {
		// The file name is the form token plus .xml. A write failure is logged, not rethrown.
		Util.writeFile(form.getToken() + ".xml",
												   form.toXML());
		logger.info("Generated '" + form.getToken() + ".xml '.");
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	void createXSD() {
		try {
			Util.writeFile(form.getToken() + ".xsd",
													 form.toXSD());
			logger.info("Generated '" + form.getToken() + ".xsd '.");
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	boolean isOnLineForm() {
		return form.isProgramOnline();
	}
	
	void generateExit() {
		logger.info("Java user.dir is: " + System.getProperty("user.dir"));
		ExitGeneration g;
		try {
			// Writes six files: the WS, PD and SH sources for indices 1 and 2. The first failure
			// skips the rest, and files already written stay.
			g = new ExitGeneration(logan, form);
			Util.writeFile(g.getWSName(1),
													 g.getWSSource(1));
			logger.info("Generated '" + g.getWSName(1)+ "'.");

			Util.writeFile(g.getPDName(1),
													 g.getPDSource(1));
			logger.info("Generated '" + g.getPDName(1) + "'.");

			Util.writeFile(g.getSHName(1),
													 g.getSHSource(1));
			logger.info("Generated '" + g.getSHName(1) + "'.");

			Util.writeFile(g.getWSName(2),
													 g.getWSSource(2));
			logger.info("Generated '" + g.getWSName(2)+ "'.");

			Util.writeFile(g.getPDName(2),
													 g.getPDSource(2));
			logger.info("Generated '" + g.getPDName(2) + "'.");

			Util.writeFile(g.getSHName(2),
													 g.getSHSource(2));
			logger.info("Generated '" + g.getSHName(2) + "'.");


		} catch (IOException e) {
			logger.error(e.getMessage());
		} catch (IllegalStateException e) {
			logger.error(e.getMessage());
		}

	}
	
	public Tree(LawsonBrowserPanel panel, IScreenForm form) {
		setShowsRootHandles(true);
		
		this.panel = panel;
		
		this.form = form;
		// The logger comes from the panel's logan, so the panel must be ready before this tree is
		// built.
		logan = panel.getLogan();
		logger = logan.getLogger();
		model = new Model(this, form);
		setModel(model);
		
		setCellRenderer(new CellRenderer());
		getSelectionModel().setSelectionMode(
			TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		new TreeListener(this);
		
		// Selecting the root path starts the tree with the form node selected.
		INode node = (INode)model.getRoot();
		TreePath tp = node.getTreePath();
		setSelectionPath(tp);
	}
	

}
