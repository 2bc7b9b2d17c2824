/*
 * Builds Swing menu bars, menus and popup menus from nested Object arrays, and enables or disables
 * items by label. In a menu array, the first row holds the title and an optional Character
 * mnemonic. Each later row is a separator (null first entry), a nested menu array, or an item row:
 * label, type constant, mnemonic, listener, Boolean enabled, then an optional KeyStroke and Icon.
 * Every radio item joins the static bgroup that was current when it was created.
 */
package com.cydetia.lawson.browser.menu;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

public class MenuBuilder extends JPanel {

  static public final Boolean         ON = new Boolean(true);
  static public final Boolean        OFF = new Boolean(false);
  static public final Integer         MI = new Integer(1);
  static public final Integer         CB = new Integer(2);
  static public final Integer         RB = new Integer(3);

  static ButtonGroup bgroup;

  /**
   * Each entry is a menu array; if its first cell already holds a JMenu, that menu is added as it
   * is and the other rows are ignored.
   */
  static public JMenuBar createMenuBar(Object[] menuBarData) {
    JMenuBar menuBar = new JMenuBar();
    for (int i=0; i<menuBarData.length; i++) {
        Object[][] menuRows = (Object[][])menuBarData[i];
        if (menuRows[0][0] instanceof JMenu)
            menuBar.add((JMenu)menuRows[0][0]);
        else
            menuBar.add(createMenu(menuRows));
    }
    return menuBar;
  }

  static public JPopupMenu createPopupMenu(Object[][] menuData) {

    JPopupMenu menu = new JPopupMenu();
    add2PopupMenu(menu, menuData);
    return menu;
  }

  static public void add2PopupMenu(JPopupMenu menu, Object[][] menuData) {

    for (int i=0; i<menuData.length; i++)  
      add2PopupMenu(menu, menuData[i]);
  }

  static public void add2PopupMenu(JPopupMenu menu, Object[] menuData) {

      if (menuData[0] == null)
          menu.addSeparator();
      else
          menu.add(createMenuItem(menuData));
  }

  static public JMenu createMenu(Object[][] menuData) {

    JMenu menu = new JMenu();
    menu.setText((String)menuData[0][0]);
    if (menuData[0][1] != null)
      menu.setMnemonic(((Character)menuData[0][1]).charValue());

    // A nested submenu replaces this group, so radio rows that follow it in the parent join the
    // submenu's group; popup menus never replace it.
    bgroup = new ButtonGroup();
    for (int i=1; i<menuData.length; i++)  { 
      if (menuData[i][0] == null)
        menu.addSeparator();
      else
        menu.add(createMenuItem(menuData[i]));
    }
    return menu;
  }

  static private final JMenuItem createMenuItem(Object[] data) {
      
    JMenuItem m;

    // A row whose first entry is itself a menu array becomes a submenu, built by the same rules.
    if (data[0] instanceof Object[][])
        return createMenu((Object[][])data[0]);
    else
        m = null;

    // The type entry picks the item class: MI gives a plain item, CB a check box, and RB a radio
    // button added to the current bgroup.
    Integer type = (Integer) data[1];

    if (type == MI)
      m = new JMenuItem();
    else if (type == CB)
      m = new JCheckBoxMenuItem();
    else if (type == RB) {
      m = new JRadioButtonMenuItem();
      bgroup.add(m);
    }

    m.setText((String)data[0]);
    if (data[2] != null)
       m.setMnemonic(((Character)data[2]).charValue());

    m.addActionListener((ActionListener)data[3]);
    m.setEnabled(((Boolean)data[4]).booleanValue());

    // An icon row must also carry an accelerator entry, so the accelerator is applied to rows of
    // six or more entries.
    if (data.length >= 6)
      m.setAccelerator((KeyStroke)data[5]);

    // Only a seven-entry row sets an icon.
    if (data.length == 7)
      m.setIcon((Icon) data[6]);

    return m;
  }
  /**
   * Walks the direct sub-elements of the given menu container (for a JMenu, those of its popup),
   * treating each as a button. Every button whose label equals the first entry of any row in items
   * gets the new state, so duplicate labels all change.
   */
  static public void enableMenu(Object parent, Object[][] items, boolean enabled) {
      
      MenuElement[] element = null;
      // these all support getSubElements()
      if (parent instanceof JMenu)
          element = ((JMenu)parent).getPopupMenu().getSubElements();
      else if (parent instanceof JMenuBar)
          element = ((JMenuBar)parent).getSubElements();
      else if (parent instanceof JMenuItem)
          element = ((JMenuItem)parent).getSubElements();
      else if (parent instanceof JPopupMenu)
          element = ((JPopupMenu)parent).getSubElements();
      else
          throw new IllegalArgumentException("Expecting some kind of swing menu.");
      
      for (int i=0; i<element.length; i++) {
          AbstractButton item = (AbstractButton)element[i].getComponent();
          for (int j=0; j < items.length; j++) {
              if (item.getText().equals(items[j][0])) {
                  item.setEnabled(enabled);
              }
          }
      }
  }
}
