/*
 * Builds the top-level window that hosts a LawsonBrowserPanel for the given ILogan and screen
 * form, and ends the whole process when the user closes it.
 */
package com.cydetia.lawson.browser;

import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.LawsonBrowserPanel;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class LawsonBrowser extends JFrame {
    public LawsonBrowser(ILogan logan, IScreenForm drillScreen) {
        // setup this windows properties        
        Container content = getContentPane();
        addWindowListener( new WindowEventHandler(this) );
        // The default close action is switched off, so closing is left entirely to the window
        // listener added above, which exits the JVM.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE );

        // initialise the lawson browser
        LawsonBrowserPanel panel = new LawsonBrowserPanel(logan, drillScreen);
        content.add(panel);
        setTitle("Lawson Token Browser");
        // pack sizes the frame to the panel's preferred size; the constructor does not make the
        // frame visible.
        pack();
    }

    // handle closing events
    static class WindowEventHandler extends WindowAdapter {
        final LawsonBrowser browser;

        public void windowClosing(WindowEvent evt) {
            // Exits the whole JVM with status 0, so every other window and thread ends with it.
            System.exit(0);
        }

        WindowEventHandler(LawsonBrowser lawsonbrowser) {
            browser = lawsonbrowser;
        }
    }    
}
