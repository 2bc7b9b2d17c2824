/*
 * A size-limited Swing text field whose document strips whitespace and dots from any inserted
 * text, beeping and logging each character it drops. The field installs its own
 * CellEditorTextDocument, which reads the owner's size and toolkit on every insert.
 */
package com.cydetia.lawson.browser.forms;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NoBlankSizedTextField extends JTextField {

    private Toolkit toolkit; 
    private int size;

    protected Document createDefaultModel() {
        return new CellEditorTextDocument(this);
    }

    public NoBlankSizedTextField(String value, int columns, int size) {

        super(columns);
        this.toolkit = Toolkit.getDefaultToolkit();
        this.size = size;
        setText(value);
    }

    protected static class CellEditorTextDocument extends PlainDocument {

        final NoBlankSizedTextField owner;

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

            // The limit is tested against the text before filtering, so with size 5 and 3
            // characters present, pasting 'a b' is refused even though only 'ab' would be kept.
            if ((this.getLength() + str.length()) > owner.size) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            // drop whitespace and dots from the inserted text
            char[] source = str.toCharArray();
            // Kept characters are packed to the front of result, with j counting them; only the
            // first j are inserted, so input made only of blanks and dots inserts an empty string.
            char[] result = new char[source.length];
            int j=0;
            for (int i=0; i<result.length; i++) {
                if (Character.isWhitespace(source[i]) || source[i] == '.') {
                    owner.toolkit.beep();
                    System.err.println("insertString: " + source[i]);
                } else
                     result[j++] = source[i];
            }
            super.insertString(offs, new String(result, 0, j), a);
        }

        protected CellEditorTextDocument(NoBlankSizedTextField owner) {
            this.owner = owner;
        }
    }
}
