/*
 * Runs in a child JVM: calls IBILawson's main by reflection to open the browser window, finds its
 * Tree, properties table and Data tab by walking the component hierarchy, and drives them on the
 * event thread. The steps are selections, right-click menu clicks and cell edits, each printing a
 * line that LawsonBrowserTest searches. The first pass works the form given on the command line.
 * That window is then disposed and a second is opened on PROD:AP10.1. The run ends with
 * System.exit(0) after printing "done".
 */
package com.cydetia.lawson.browser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import com.cydetia.lawson.browser.token.Tree;

/**
 * Test helper run in its own JVM on a display: starts "IBILawson -brw prd:tok" and works the
 * window as a user would, printing what it sees, then does the same on PROD:AP10.1's folders; the
 * files go to the working folder.
 */
public class BrowserDriver {
    /**
     * Set on the event thread after each window opens; every helper reads these two fields.
     */
    static Tree tree;
    static Frame frame;

    public static void main(String[] args) throws Exception {
        open(args);
        // All work on Swing components runs on the event thread, and invokeAndWait returns only
        // after the whole sequence ends.
        SwingUtilities.invokeAndWait(() -> {
            tree = (Tree) find(frame, Tree.class);
            System.out.println("root: " + tree.getRoot().getName());
            tree.expandRow(0);
            print("form", properties());
            // These menu steps on INV-AMT, INV-DATE and DT0 decide what the later Create XSD
            // includes; the test expects INV-DATE in and both INV-AMT and DT0 out.
            select("INV-DATE", "INV-AMT");
            popup("INV-AMT", "UnSelect fields");
            select("INV-DATE");
            popup("INV-DATE", "Toggle selection");
            select("DT0");
            print("group", properties());
            popup("DT0", "UnSelect fields");
            select("");
            // With the root selected, edits go to the form's own Data row; the test expects the
            // typed inv9 to print back as INV9.
            edit(0, 1, "7");
            edit(0, 2, "inv9");
            popup("", "Create XSD");
            select("DT0");
            // DT0 is selected again before rows 1 and 2 of its column get values; the test then
            // expects three DT0 occurrences in the XML, the third empty.
            popup("DT0", "Select fields");
            edit(1, 0, "Bolts");
            edit(2, 0, "Nuts");
            select("");
            popup("", "Create XML");
            popup("", "Generate Exit");
        });
        // then a folder whose label ("Main") is not its name (MAIN)
        frame.dispose();
        // AP10.1 has a folder labelled Main; row matches on the label shown in the tree.
        open(new String[] {"-brw", "PROD:AP10.1"});
        SwingUtilities.invokeAndWait(() -> {
            tree = (Tree) find(frame, Tree.class);
            tree.expandRow(0);
            select("Main");
            popup("Main", "UnSelect fields");
            select("");
            popup("", "Create XSD");
        });
        System.out.println("done");
        // System.exit ends the JVM even while AWT threads are still alive, and its 0 is the exit
        // code the test checks.
        System.exit(0);
    }

    static void open(String[] args) throws Exception {
        // main runs in this JVM; then up to 200 polls, 100 ms apart (about 20 seconds), look for a
        // showing frame with the browser's title, leaving frame null if none appears.
        Class.forName("IBILawson").getMethod("main", String[].class).invoke(null, (Object) args);
        frame = null;
        for (int i = 0; i < 200 && frame == null; i++) {
            Frame[] frames = Frame.getFrames();
            for (int j = 0; j < frames.length; j++)
                if (frames[j].isShowing() && "Lawson Token Browser".equals(frames[j].getTitle()))
                    frame = frames[j];
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search in component order that returns the first instance of type, or null if
     * there is none.
     */
    static Component find(Container c, Class type) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]))
                return children[i];
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Selects the nodes named ("" is the root). */
    static void select(String... names) {
        // A name with no matching row throws IllegalArgumentException from row.
        TreePath[] paths = new TreePath[names.length];
        for (int i = 0; i < names.length; i++)
            paths[i] = tree.getPathForRow(row(names[i]));
        tree.setSelectionPaths(paths);
    }

    /**
     * Row 0 is the root and matches only ""; other rows match the label of their last path
     * component, so only rows currently visible are found.
     */
    static int row(String name) {
        for (int r = 0; r < tree.getRowCount(); r++)
            if (r == 0 ? name.length() == 0 : tree.getPathForRow(r).getLastPathComponent().toString().equals(name))
                return r;
        throw new IllegalArgumentException(name);
    }

    /** Right-clicks the node and clicks the pop-up menu item. */
    static void popup(String name, String item) {
        Rectangle b = tree.getRowBounds(row(name));
        // A right-button press at 5,5 inside the row, flagged as a popup trigger; the menu is then
        // taken as the first element of the selected path, which requires that the tree opened it
        // on this press.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, b.x + 5, b.y + 5, 1, true, MouseEvent.BUTTON3));
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        MenuElement[] items = menu.getSubElements();
        for (int i = 0; i < items.length; i++) {
            JMenuItem mi = (JMenuItem) items[i].getComponent();
            // Disabled items are still clicked, but are printed with "(disabled)".
            if (mi.getText().equals(item)) {
                System.out.println("menu: " + item + (mi.isEnabled() ? "" : " (disabled)"));
                mi.doClick(0);
            }
        }
        // Hides the menu whether or not an item matched.
        menu.setVisible(false);
    }

    static JTable properties() {
        JSplitPane topBottom = (JSplitPane) find(frame, JSplitPane.class);
        // The properties table is the right side of the top half of the first split pane found.
        return (JTable) ((JSplitPane) topBottom.getTopComponent()).getRightComponent();
    }

    static void print(String what, JTable t) {
        StringBuffer sb = new StringBuffer(what).append(':');
        for (int r = 0; r < t.getRowCount(); r++)
            sb.append(' ').append(t.getValueAt(r, 0)).append('=').append(t.getValueAt(r, 1));
        System.out.println(sb);
    }

    /** Types a value into a cell of the Data tab, as the cell editor does. */
    static void edit(int row, int col, String value) {
        JTabbedPane tabs = (JTabbedPane) find(frame, JTabbedPane.class);
        // The Data tab holds a scroll pane whose view is the table; its cell values are
        // JTextFields, hence the cast when printing.
        JTable data = (JTable) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab("Data"))).getViewport().getView();
        data.editCellAt(row, col);
        ((JTextField) data.getEditorComponent()).setText(value);
        data.getCellEditor().stopCellEditing();
        System.out.println("data " + data.getColumnName(col) + "[" + row + "]: " + ((JTextField) data.getValueAt(row, col)).getText());
    }
}
