/*
 * A JTextField whose document refuses any insert that contains a non-digit or that would make the
 * text longer than size characters, beeping instead.
 */
package com.cydetia.lawson.browser.forms;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that accepts only digits, at most size of them.
 */
public class SizedNumberField extends JTextField {

    private int size;

    protected Document createDefaultModel() {
        // JTextField calls this from its constructor before size is assigned, so the document
        // keeps the field and reads owner.size on each insert instead of copying it.
        return new SizedNumberDocument(this);
    }

    // Constructors

    public SizedNumberField(int columns, int size) {
        super(columns);
        this.size = size;
    }

    protected static class SizedNumberDocument extends PlainDocument {
        final SizedNumberField owner;

        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
            if (str == null)
                return;
            // The whole insert is refused when it holds a non-digit or goes over size.
            boolean digits = true;
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i)))
                    digits = false;
            }
            // With size 4 and "12" present, inserting "345" gives 5 > 4 and is refused whole,
            // while inserting "34" is accepted.
            if (!digits || (this.getLength() + str.length()) > owner.size) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.insertString(offs, str, a);
        }

        protected SizedNumberDocument(SizedNumberField owner) {
            this.owner = owner;
        }
    }
}
