/*
 * Keeps every row as an element under the root of one in-memory XML document. The document is
 * loaded from the file in the constructor, or started empty with a root named repository. Queries
 * and changes walk the root's children, turn each one into a case-insensitive column map and test
 * it against the condition. Insert, update and delete then call changed(), which rewrites the
 * whole file through commit() while auto-commit is on. The public and package methods are
 * synchronized, so callers on different threads take turns on the shared document.
 */
package com.melnero.iwrepository;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The "file" repository: one XML file whose root holds the rows, each an
 * element named by its table with one child element per column. It is read
 * when opened and written on each commit, or on each change in auto-commit.
 */
final class IWFileRepository extends IWRepository {

	private final File file;
	private final IDocument document = new XmlDocument();
	private boolean autoCommit = true;

	/** The url is "file://" and a path, or a path. */
	IWFileRepository(String url) throws RepositoryException {
		file = new File(url.startsWith("file://") ? url.substring(7) : url);
		try {
			// A missing file is not created here; the first commit writes it.
			if (file.exists()) {
				final InputStream in = new FileInputStream(file);
				try {
					document.setRootXML(in);
				}
				finally {
					in.close();
				}
			}
			else
				document.setRootTree(document.createNode("repository"));
		}
		catch (Exception e) {
			throw new RepositoryException("Problem reading repository '" + file + "'.", e);
		}
	}

	public synchronized void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public synchronized void commit() throws RepositoryException {
		try {
			// Creates missing parent directories, so the first write to a new path can succeed.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// The whole document is written out again on each commit, encoded as UTF-8.
			final Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(document.getRootXML());
			}
			finally {
				out.close();
			}
		}
		catch (Exception e) {
			throw new RepositoryException("Problem writing repository '" + file + "'.", e);
		}
	}

	synchronized List select(String table, Condition where, List values) {
		final List rows = new ArrayList();
		for (Iterator i = nodes(table, where, values).iterator(); i.hasNext();)
			rows.add(row((INode) i.next()));
		return rows;
	}

	synchronized void insert(String table, Map row) throws RepositoryException {
		final INode node = document.createNode(table);
		// A new row goes after all existing ones, so a scan finds rows in the order they were
		// inserted.
		document.getRootTree().setLastChildNode(node);
		setColumns(node, row);
		changed();
	}

	synchronized void update(String table, Map row, Condition where, List values) throws RepositoryException {
		for (Iterator i = nodes(table, where, values).iterator(); i.hasNext();)
			setColumns((INode) i.next(), row);
		changed();
	}

	/**
	 * nodes() collects the matches into a list before any is snipped, so removing one does not
	 * break the walk over its siblings.
	 */
	synchronized void delete(String table, Condition where, List values) throws RepositoryException {
		for (Iterator i = nodes(table, where, values).iterator(); i.hasNext();)
			((INode) i.next()).snipNode();
		changed();
	}

	private List nodes(String table, Condition where, List values) {
		final List nodes = new ArrayList();
		// Rows of other tables are skipped by element name. Each row gets a fresh iterator over
		// the values, because matches takes one value per place. A single shared iterator would
		// run out after the first row.
		for (INode node = document.getRootTree().getFirstChildNode(); node != null; node = node.getRightNode())
			if (node.getName().equals(table) && where.matches(row(node), values.iterator()))
				nodes.add(node);
		return nodes;
	}

	private static Map row(INode node) {
		final Map row = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		// Each child element becomes a column. If two children have names that differ only in
		// case, the later one replaces the earlier one in the map.
		for (INode column = node.getFirstChildNode(); column != null; column = column.getRightNode())
			row.put(column.getName(), column.getValue());
		return row;
	}

	private void setColumns(INode node, Map row) {
		for (Iterator i = row.entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			// Only the columns in the map are written. Column elements not named in the map keep
			// their old values.
			INode column = node.findChildByName((String) entry.getKey());
			if (column == null) {
				column = document.createNode((String) entry.getKey());
				node.setLastChildNode(column);
			}
			column.setValue((String) entry.getValue());
		}
	}

	/**
	 * With auto-commit off, changes stay in memory until commit() is called.
	 */
	private void changed() throws RepositoryException {
		if (autoCommit)
			commit();
	}
}
