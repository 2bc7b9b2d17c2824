/*
 * Attaches right-click popup menus and a selection handler to a JTree whose nodes wrap screen-form
 * elements. The constructor fills the menu tables, builds three popups from them and registers one
 * shared MultiListener for mouse and selection events. On a popup trigger the listener picks a
 * menu by the clicked node's type and records that node. A later menu choice acts on that recorded
 * node or on the tree's current selection. Selecting a node pushes its properties table and a data
 * table into panes on the tree, which is cast to Tree throughout and so must be that subclass.
 */
package com.cydetia.lawson.browser.token;

import com.cydetia.lawson.IScreenFormElement;
import com.cydetia.lawson.ScreenForm;
import com.cydetia.lawson.ScreenFormField;
import com.cydetia.lawson.ScreenFormFolder;
import com.cydetia.lawson.ScreenFormGroup;
import com.cydetia.lawson.browser.menu.MenuBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class 
TreeListener
{
  private
  JTree
  tree;

  private
  MultiListener
  multiListener;

  private
  JPopupMenu
  formPopupMenu;

  private
  JPopupMenu
  folderPopupMenu;

  private
  JPopupMenu
  fieldPopupMenu;

  /**
   * Enables or disables each popup item whose label equals the first column of some row in list. A
   * separator row such as {null} never matches, because equals(null) is false. The cast expects
   * every sub-element's component to be a button.
   */
  private final void
  enableMenu(
    JPopupMenu                                              menu,
    Object[][]                                              list,
    boolean                                                 enable)
  {
    MenuElement[]
    elements = menu.getSubElements();

    for (int i = 0; i < elements.length; i++)
    {
      AbstractButton
      button = (AbstractButton) elements[i].getComponent();

      for (int j = 0; j < list.length; j++)
      {
        if (button.getText().equals(list[j][0]))
          button.setEnabled(enable);
      }
    }
  }

  /**
   * Must run before the popups are built, since createPopupMenu reads these tables. multiListener
   * is created first so that every row can name it as the action listener. The labels are the same
   * strings that actionPerformed compares against.
   */
  private final void
  initMenus()
  {
    multiListener = new MultiListener(this);

    formMenu = new Object[][] {
      {"Create XSD", MenuBuilder.MI, null, multiListener, MenuBuilder.ON},
      {"Create XML", MenuBuilder.MI, null, multiListener, MenuBuilder.ON},
      {null},
      {"Generate Exit", MenuBuilder.MI, null, multiListener, MenuBuilder.ON},
    };

    // Holds only the entry that enableMenu disables on the form popup when the tree is not an
    // online form.
    exitMenu = new Object[][] {
      {"Generate Exit", MenuBuilder.MI, null, multiListener, MenuBuilder.ON},
    };

    folderMenu = new Object[][] {
      {"Select fields",   MenuBuilder.MI, null, multiListener, MenuBuilder.ON},
      {"UnSelect fields", MenuBuilder.MI, null, multiListener, MenuBuilder.ON},
    };

    fieldMenu = new Object[][] {
      {"Toggle selection", MenuBuilder.MI, null, multiListener, MenuBuilder.ON},
    };
  }

  Object[][]
  formMenu;

  Object[][]
  exitMenu;

  Object[][]
  folderMenu;

  Object[][]
  fieldMenu;

  /**
   *  TreeListener constructor
   *
   *  @param      tree the tree to listen to
   */
  public
  TreeListener(
    JTree                                                tree)
  {
    // Menu tables are filled before the popups are created from them.
    initMenus();

    this.tree = tree;

    formPopupMenu = MenuBuilder.createPopupMenu(formMenu);
    folderPopupMenu = MenuBuilder.createPopupMenu(folderMenu);
    fieldPopupMenu = MenuBuilder.createPopupMenu(fieldMenu);

    // The same listener object serves both mouse and selection events, so both share its recorded
    // node.
    tree.addMouseListener(multiListener);
    tree.addTreeSelectionListener(multiListener);
  }

  static class
  MultiListener
  extends
  MouseAdapter
  implements
  TreeSelectionListener,
  ActionListener
  {
    /**
     * Node last recorded by a popup trigger or a selection change. actionPerformed and the final
     * refresh in handleMultiSelection act on it.
     */
    private
    INode
    node;

    /**
     *  MultiListener constructor
     */
    MultiListener(
      TreeListener                    treeListener)
    {
      this.treeListener = treeListener;
    }

    final
    TreeListener
    treeListener;

    /**
     *  @param      e the mouse event
     */
    public void
    mouseClicked(
      MouseEvent                                          e)
    {
      // All three mouse handlers delegate, because Swing reports the popup trigger on press or on
      // release depending on the platform.
      maybeShowPopup(e);
    }

    /**
     *  @param      e the mouse event
     */
    public void
    mousePressed(
      MouseEvent                                          e)
    {
      maybeShowPopup(e);
    }

    /**
     *  @param      e the mouse event
     */
    public void
    mouseReleased(
      MouseEvent                                          e)
    {
      maybeShowPopup(e);
    }

    /**
     *  @param      e the mouse event
     */
    private final void
    maybeShowPopup(
      MouseEvent                                          e)
    {
      TreePath
      tp = treeListener.tree.getPathForLocation(e.getX(), e.getY());

      // A click away from any row shows no menu and leaves the selection unchanged.
      if (tp == null)
        return;

      if (e.isPopupTrigger())
      {
        node = (INode) tp.getLastPathComponent();

        // Type 0 nodes, or a single or empty selection, get the clicked path selected alone;
        // otherwise the existing multi-selection is kept for the folder menu.
        if (node.getNodeType() == 0 || treeListener.tree.getSelectionCount() <= 1)
        {
          treeListener.tree.setSelectionPath(tp);
        }
        else
        {
          // The root path is dropped from the multi-selection, so the folder actions apply only to
          // the remaining paths.
          treeListener.tree.removeSelectionPath(
            ((Tree) treeListener.tree).getRoot().getTreePath());

          treeListener.folderPopupMenu.show(e.getComponent(), e.getX(), e.getY());

          return;
        }

        // Type 4 nodes get the field popup, type 0 the form popup, and types 1 and 2 the folder
        // popup. Any other type shows nothing, although its path has already been selected.
        switch (node.getNodeType())
        {
          case 4:
            {
              treeListener.fieldPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
            break;

          case 0:
            {
              // Only the enableMenu call is under the if, so the form popup is shown in either
              // case; the exit entry is disabled when the tree is not an online form.
              if (! ((Tree) treeListener.tree).isOnLineForm())
                treeListener.enableMenu(
                  treeListener.formPopupMenu, treeListener.exitMenu, false);

                treeListener.formPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
            break;

           case 1:
           case 2:
            {
              treeListener.folderPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
            break;
        }
      }
    }

    /**
     *  @param e the action event
     */
    public void
    actionPerformed(
      ActionEvent                                         e)
    {
      String
      actionCmd = e.getActionCommand();

      Object
      source = e.getSource();

      // Only events from menu items are handled, matched by class name suffix; the command string
      // then selects the action.
      if (source.getClass().getName().endsWith("JMenuItem"))
      {
        // o is used only by the toggle branch, which casts it to a form element.
        Object
        o = node.getObject();

        if (actionCmd.equals("Create XSD"))
        {
          ((Tree) treeListener.tree).createXSD();
        }
        else if (actionCmd.equals("Create XML"))
        {
          ((Tree) treeListener.tree).createXML();
        }
        else if (actionCmd.equals("Generate Exit"))
        {
          ((Tree) treeListener.tree).generateExit();
        }
        else if (actionCmd.equals("Select fields"))
        {
          handleMultiSelection(true);
        }
        else if (actionCmd.equals("UnSelect fields"))
        {
          handleMultiSelection(false);
        }
        else if (actionCmd.equals("Toggle selection"))
        {
          IScreenFormElement
          formElement = (IScreenFormElement) o;
          // Flips the recorded node's element and refreshes that node on the tree.
          formElement.setSelected(! formElement.isSelected());

          ((Tree) treeListener.tree).update(node);
        }
      }
    }

    /**
     * Sets every selected path's element to the given flag, then refreshes the tree from the
     * recorded node field, since the loop's local node is out of scope by then.
     */
    private final void
    handleMultiSelection(
      boolean                 _selected)
    {
      TreePath[]
      treePaths = treeListener.tree.getSelectionPaths();

      for (int i = 0; i < treePaths.length; i++)
      {
        INode
        node = (INode) treePaths[i].getLastPathComponent();

        IScreenFormElement
        element = (IScreenFormElement) node.getObject();

        element.setSelected(_selected);
      }

      ((Tree) treeListener.tree).update(node);
    }

    /**
     *  @param e the tree selection event
     */
    public void
    valueChanged(
      TreeSelectionEvent                                  e)
    {
      // When the selection is cleared the node is null, and both panes are left as they were.
      node = (INode) treeListener.tree.getLastSelectedPathComponent();

      if (node == null)
        return;

      ((Tree) treeListener.tree).setPropertiesPane(node.getPropertiesTable());

      setDataPane(node);
    }

    /**
     * Forms, folders and groups show their own data table. A field shows its parent's table by
     * recursing one level, and any other object leaves the data pane unchanged.
     */
    private final void
    setDataPane(
      INode                                               node)
    {
      Object
      o = node.getObject();

      if (o instanceof ScreenForm)
      {
        ((Tree) treeListener.tree).setDataPane(((ScreenForm) o).getDataTable());
      }
      else if (o instanceof ScreenFormFolder || o instanceof ScreenFormGroup)
      {
        ((Tree) treeListener.tree).setDataPane(((IScreenFormElement) o).getDataTable());
      }
      else if (o instanceof ScreenFormField)
      {
        setDataPane(node.getParent());  // recursive
      }
    }
  }
}
