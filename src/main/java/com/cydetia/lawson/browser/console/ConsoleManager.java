/*
 * Provides one shared tabbed console, created lazily through getInstance, where each tab is a
 * TabNode with a read-only text area and, for input tabs, a text field below it. Tabs are found by
 * their title, so titles act as keys: adding an existing title selects that tab and fires its open
 * event instead of adding a second one. Each tab holds at most one IConsoleListener, which
 * receives open, entered-line and close events. A right-click popup with a clear item is offered
 * over the default "Console" tab, and PopupListener stores the clicked tab index between showing
 * the menu and handling its action.
 */
package com.cydetia.lawson.browser.console;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

public class ConsoleManager extends JTabbedPane
{
    /**
     * Holds the one console shared by every caller of getInstance; it stays null until the first
     * call.
     */
    private static ConsoleManager INSTANCE;
    private JPopupMenu popupMenu;

    /**
     * The first call runs the private constructor, which also adds the default "Console" tab;
     * later calls return the same object.
     */
    public static ConsoleManager getInstance()
    {
        if( INSTANCE == null )
            INSTANCE = new ConsoleManager();

        return INSTANCE;
    }


    public Dimension getMinimumSize()
    {
        // Fixed minimum of 100 by 150 pixels, whatever the tabs contain.
        return new Dimension( 100, 150 );
    }


    // returns the specified tab (might be null)
    //---------------------------------------------
    private final TabNode getTabNode( String t )
    {
        // indexOfTab returns the first tab with this exact title, or -1; the cast holds because
        // every tab this class adds is a TabNode.
        int idx = indexOfTab( t );
        return (idx == -1 ? null : (TabNode)getComponentAt(idx));
    }


    // returns true if the specified tab exists
    //---------------------------------------------
    public boolean hasTabName( String tab )
    {
        return (getTabNode( tab ) == null ? false : true);
    }
        

    // attach a listener to the specified tab
    //---------------------------------------------
    public void addConsoleListener( String tabName, IConsoleListener l )
    {
        TabNode tn;
        // A TabNode keeps a single listener, so this replaces any listener already set; an unknown
        // tab name is ignored.
        if( (tn = getTabNode( tabName )) != null )
        {
            tn.addListener( l );
        }
    }

    
    // add a new output only tab
    //---------------------------------------------
    public void addOutputTab( String tabName )
    {
        addTab( tabName, false );
    }


    // add a new input/output tab
    //---------------------------------------------
    public void addIOTab( String tabName )
    {
        addTab( tabName, true );
    }


    // remove the specified tab
    //---------------------------------------------
    public void removeTab( String tabName )
    {
        close( tabName );
    }


    // add a new tab
    //---------------------------------------------
    private final void addTab( String tabName, boolean inputTab )
    {
        // A null name adds nothing and fires no event.
        if( tabName == null )
            return;

        TabNode tn;

        // tab already exists?
        if( (tn = getTabNode( tabName )) != null )
        {
            // A duplicate title brings the existing tab to the front and fires its listener's
            // onOpen rather than creating a second tab.
            setSelectedIndex( indexOfTab( tabName ) );
            tn.fireOpenEvent();
            return;
        }

        // The inputTab flag decides whether the new page gets the input row.
        tn = new TabNode( this, tabName, inputTab );

        // the componentAt call in getTabNode relies on the index of this
        // tab matching the tab title
        addTab( tabName, tn );
    }


    // print a line of tabbed text
    //---------------------------------------------
    public void println( String tabName, String txt )
    {
        // Selects the tab first so the new output is visible; the text is appended as is, with no
        // line break added. For an unknown tab the message goes to standard output instead.
        TabNode tn = getTabNode( tabName );
        if( tn != null )
        {
            setSelectedComponent( tn );
            (getTabNode(tabName)).print( txt );
        }
        else
            System.out.println( "ConsoleManager: tab '" + tabName + "' not found." );
    }


    // close the specified tab (if possible)
    //---------------------------------------------
    public void close( String tabName )
    {
        TabNode tn;
        if( (tn = getTabNode( tabName )) != null )
        { 
            // The listener hears onClose before the tab is removed, while the tab still exists.
            tn.fireCloseEvent();
            remove( tn );
        }
    }


    // clear text on the specified tab
    //---------------------------------------------
    public void clear( String tabName )
    {
        // The tab must exist: getTabNode returns null for an unknown name and this method does not
        // check it.
        getTabNode( tabName ).clear();
    }


    // creates the popup menu for the console
    //---------------------------------------------
    private final void createPopupMenu()
    {
        popupMenu = new JPopupMenu( "menu" );
        // One listener serves both roles: it watches mouse presses on the tab pane and handles the
        // menu item's action.
        PopupListener popupListener = new PopupListener( this, this );
        JMenuItem menuItem;

        // clear menu item
        menuItem = new JMenuItem( "clear" );
        menuItem.addActionListener( popupListener );
        popupMenu.add( menuItem );

        // The listener is attached to the tab pane itself, so the popup position is relative to
        // the pane.
        addMouseListener( popupListener );
    }


    // get the tab index for a specific point
    //---------------------------------------------
    private final int getTabIndex( Point p )
    {
        int idx, count, i;
        Rectangle rect;

        // Stays -1 when the point lies on no tab header.
        idx = -1;
        count = getTabCount();
        for( i = 0; i < count; i++ )
        {
            // getBoundsAt gives the rectangle of a tab's header, so only clicks on a tab label
            // match, not clicks inside the page.
            rect = getBoundsAt( i );
            if( rect.contains( p.x, p.y ) )
            {
                idx = i;
                break;
            }
        }

        return idx;
    }


    /**
     * The popup is built before the default tab is added; the "Console" tab is the one the popup
     * is tied to.
     */
    private ConsoleManager()
    {
        // add bottom tabs
        setTabPlacement(JTabbedPane.BOTTOM);

        // create popup menu
        createPopupMenu();

        // add default tab
        addOutputTab( "Console" );
    }



    /**
     * One console page: a monospaced, read-only output area in a scroll pane, stacked vertically
     * above an optional input row.
     */
    static class TabNode extends JPanel
    {
        private int index;
        private String name;
        /**
         * The single listener for this tab; null means events are dropped.
         */
        private IConsoleListener l;
        private JTextArea stdout;
        private JTextField stdin;

        final ConsoleManager manager;

        public void fireOpenEvent()
        {
            if( l != null )
                l.onOpen( name );
        }


        public void fireCloseEvent()
        {
            if( l != null )
                l.onClose();
        }


        /**
         * Called with each line typed into the input field when Enter is pressed.
         */
        public void fireEnterEvent( String text )
        {
            if( l != null )
                l.onEnter( text );
        }


        public void addListener( IConsoleListener l )
        {
            this.l = l;
        }


        public void removeListener()
        {
            l = null;
        }


        public void clear()
        {
            stdout.setText( "" );
        }


        public void println( String msg )
        {
            // Appends the text and then a newline; a null message still gets the newline.
            print( msg );
            stdout.append( "\n" );
        }


        public void print( String msg )
        {
            // A null message appends nothing.
            if( msg == null )
                return;

            stdout.append( msg );
        }


        public TabNode( ConsoleManager manager, String tabName, boolean inputTab )
        {
            this.manager = manager;
            name = tabName;
            setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
            setBackground( Color.lightGray );
            
            // the text area (stdout)
            stdout = new JTextArea();
            stdout.setFont( new Font( "Monospaced", Font.PLAIN, 12 ));
            stdout.setEditable( false );
            stdout.setBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ) );
            // Both scroll bars are always shown, so long lines scroll sideways instead of
            // wrapping.
            JScrollPane spnlOutput = new JScrollPane( stdout,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
                
            add( spnlOutput );


            // the input text field (stdin)
            if( inputTab )
            {
                // stdin panel
                JPanel pnlInput = new JPanel();
                pnlInput.setLayout( new BoxLayout( pnlInput, BoxLayout.X_AXIS ) );
                pnlInput.setBackground( Color.lightGray );

                JLabel lblInput = new JLabel( " Program Input:  " );

                stdin = new JTextField();
                stdin.setBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ) );
                // Capping the height at 20 stops the vertical BoxLayout from stretching the input
                // field, while its width can still grow.
                stdin.setMaximumSize( new Dimension( Short.MAX_VALUE, 20 ) );
                stdin.addActionListener( new ActionListener()
                    {
                        public final void actionPerformed( ActionEvent e )
                        {
                            // The text goes to the listener and the field is then emptied, so each
                            // Enter sends one line.
                            fireEnterEvent( stdin.getText() );
                            stdin.setText( "" );
                        }
                    });

                pnlInput.add( lblInput );
                pnlInput.add( stdin );

                add( pnlInput );
            }
        }
    }


    /**
     * Handles both the popup trigger and the menu action; tabIdx carries the clicked tab from the
     * mouse event to the later menu action.
     */
    static class PopupListener extends MouseAdapter implements ActionListener
    {
        ConsoleManager console;
        int tabIdx;

        final ConsoleManager manager;

        /**
         * The popup trigger is checked on both press and release because platforms differ on which
         * of the two is the trigger.
         */
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }


        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }


        private final void maybeShowPopup( MouseEvent e )
        {
            if( e.isPopupTrigger() )
            {
                // Finds which tab header lies under the mouse, -1 if none.
                tabIdx = manager.getTabIndex( new Point( e.getX(), e.getY() ) );

                // only allow the popup to show
                // on the default console tab
                if( tabIdx == manager.indexOfTab("Console") )
                {
                    manager.popupMenu.show( e.getComponent(),
                        e.getX(), e.getY() );
                }
            }
        }


        public void actionPerformed( ActionEvent e )
        {
            String actionCmd = e.getActionCommand();
            Object source = e.getSource();

            // handle popup menu event
            if( source.getClass().getName().endsWith( "JMenuItem" ) )
            {
                // Uses the tab index stored when the popup was shown.
                String tabName = console.getTitleAt( tabIdx );
                if( actionCmd.equals( "clear" ) )
                {
                    console.clear( tabName );
                }

                if( actionCmd.equals( "close" ) )
                {
                    console.close( tabName );
                }
            }
        }


        private final void init()
        {
            // -1 means no tab has been clicked yet.
            tabIdx = -1;
        }


        public PopupListener( ConsoleManager manager, ConsoleManager c )
        {
            this.manager = manager;
            init();
            console = c;
        }
    }


    /**
     * On a move to a different tab it disables the newly selected tab and re-enables the previous
     * one; -1 in activeTab means no tab has been seen yet.
     */
    class TabbedPaneListener implements ChangeListener
    {
        int activeTab;
        int selectedTab;
        JTabbedPane tp;


        public void stateChanged( ChangeEvent ce )
        {
            tp = (JTabbedPane)ce.getSource();
            selectedTab = tp.getSelectedIndex();

            System.out.println( "Tab: " + selectedTab );
            
            if( activeTab != -1 && (activeTab != selectedTab) )
            {
                {
                    tp.setEnabledAt( selectedTab, false );
                    tp.setEnabledAt( activeTab, true );
                }
            }

            activeTab = selectedTab;
        }


        private final void init()
        {
            activeTab = -1;
            selectedTab = -1;
        }


        TabbedPaneListener()
        {
            init();
        }
    }

    /**
     * Swaps in MyBorderListener through createBorderListener, which the base UI calls when it
     * installs its mouse listeners.
     */
    static class MyMetalInternalFrameUI extends MetalInternalFrameUI
    {
        protected MouseInputAdapter createBorderListener(JInternalFrame w)
        {
            return new MyBorderListener(this);
        }


        // border listener that ignores drags
        protected class MyBorderListener extends BorderListener
        {
            public void mouseDragged(MouseEvent e)
            {
            }


            protected MyBorderListener(MyMetalInternalFrameUI myinternalframeui)
            {
                frameUi = myinternalframeui;
            }

            final MyMetalInternalFrameUI frameUi;
        }


        final ConsoleManager manager;

        public MyMetalInternalFrameUI( ConsoleManager manager, JInternalFrame b )
        {
            super( b );
            this.manager = manager;
        }
    }
}
