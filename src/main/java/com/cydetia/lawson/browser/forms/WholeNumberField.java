/*
 * A JTextField whose document accepts only inserts made wholly of digits; any other insert is
 * dropped with a beep.
 */
package com.cydetia.lawson.browser.forms;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field for a whole number: only digits can be typed.
 */
public class WholeNumberField extends JTextField {

    protected Document createDefaultModel() {
        // The JTextField constructor calls this, so every instance gets the filtering document.
        return new WholeNumberDocument();
    }

    public WholeNumberField(int value, int columns) {
        super(columns);
        // setText goes through insertString, so the initial value is checked just like typed text.
        setText(String.valueOf(value));
    }

    protected static class WholeNumberDocument extends PlainDocument {

        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
            if (str == null)
                return;
            for (int i = 0; i < str.length(); i++) {
                // A single non-digit refuses the whole insert: pasting "12a" inserts nothing.
                if (!Character.isDigit(str.charAt(i))) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
            super.insertString(offs, str, a);
        }
    }
}
