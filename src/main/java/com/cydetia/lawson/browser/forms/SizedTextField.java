/*
 * A Swing text field whose document refuses any insert that would push the text past the owner's
 * size, and can upper-case input first. toUpper starts false; setToUpper changes it, and the new
 * setting applies from the next insert.
 */
package com.cydetia.lawson.browser.forms;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class SizedTextField extends JTextField {

    private Toolkit toolkit;
    private int size;
    private boolean toUpper;  

    public void setToUpper(boolean b) {
        toUpper = b;
    }

    protected Document createDefaultModel() {
        return new SizedTextDocument(this);
    }

    private final void initDefaults() {
        this.toUpper = false;
    }

    // Constructors

    public SizedTextField(String value, int columns, int size) {
        super(columns);
        
        initDefaults();
        this.toolkit = Toolkit.getDefaultToolkit();
        this.size = size;
        setText(value);
    }

    protected static class SizedTextDocument extends PlainDocument {
        final SizedTextField owner;

        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {

            // Upper-casing runs before the length check, so the check sees the stored text, whose
            // length can differ from the typed text for some characters.
            if (owner.toUpper)
                str = str.toUpperCase();

            // An insert that would exceed size is dropped whole, not truncated; with size 3 and
            // 'ab' present, pasting 'cd' inserts nothing.
            if ((this.getLength() + str.length()) > owner.size) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            // call super so it goes into the document object
            super.insertString(offs, str, a);
        }

        protected SizedTextDocument(SizedTextField owner) {
            this.owner = owner;
        }
    }
}
