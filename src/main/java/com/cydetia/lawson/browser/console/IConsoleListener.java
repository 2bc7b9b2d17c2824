package com.cydetia.lawson.browser.console;

/**
 * Receives a console tab's open, entered-line and close events.
 */
public interface IConsoleListener 
{
    public void onOpen( String tabName );
    public void onEnter( String line );
    public void onClose();
}
