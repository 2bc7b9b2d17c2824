package com.cydetia.lawson.browser;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model base: keeps the listeners and tells them of changes; the subclass
 * supplies the nodes.
 */
public abstract class AbstractTreeModel implements TreeModel {
	private EventListenerList listenerList;

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/**
	 * The node at the end of the path, and its children, changed their state
	 * (a selection toggle changes the children's check marks too).
	 */
	public void firePathLeafStateChanged(TreePath path) {
		Object node = path.getLastPathComponent();
		TreePath parentPath = path.getParentPath();
		// The root has no parent, so the event names its path with no child indices.
		if (parentPath == null) {
			fireTreeNodesChanged(new TreeModelEvent(this, path));
		} else {
			int idx = getIndexOfChild(parentPath.getLastPathComponent(), node);
			fireTreeNodesChanged(new TreeModelEvent(this, parentPath, new int[] {idx}, new Object[] {node}));
		}
		// All children go in one event, with indices 0 to count-1. For 3 children these are {0, 1,
		// 2}.
		int count = getChildCount(node);
		if (count > 0) {
			int[] indices = new int[count];
			Object[] children = new Object[count];
			for (int i = 0; i < count; i++) {
				indices[i] = i;
				children[i] = getChild(node, i);
			}
			fireTreeNodesChanged(new TreeModelEvent(this, path, indices, children));
		}
	}

	private final void fireTreeNodesChanged(TreeModelEvent e) {
		Object[] listeners = listenerList.getListenerList();
		// The list holds class/listener pairs, so i+1 is the listener. The last listener added is
		// told first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			((TreeModelListener)listeners[i + 1]).treeNodesChanged(e);
		}
	}

	public AbstractTreeModel() {
		listenerList = new EventListenerList();
	}
}
