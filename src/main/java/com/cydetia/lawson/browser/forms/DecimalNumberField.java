/*
 * Restricts a Swing text field to decimal numbers. The DecimalNumberDocument it installs rebuilds
 * the text that each insert or removal would produce, and lets the edit through only if
 * parseDecimalNumber accepts that text. The check uses the owner's size (total length) and dec
 * (digits after the dot). A refused edit beeps and leaves the text unchanged.
 */
package com.cydetia.lawson.browser.forms;

import java.awt.Toolkit;
import java.text.NumberFormat;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class DecimalNumberField extends JTextField  {

    private Toolkit toolkit;
    private NumberFormat formatter;
    private int size;
    private int dec;
    
    /**
     * Parses the whole text as a double; text that does not parse, such as an empty field or a
     * lone '-', beeps and yields 0.
     */
    public double getValue() {
        double retVal = 0;
        try {
            retVal = Double.parseDouble(getText());
        } catch (NumberFormatException e) {
            toolkit.beep();
        }
        return retVal;
    }

    public void setValue(double value) {
        setText(String.valueOf(value));
    }

    protected Document createDefaultModel() {
        return new DecimalNumberDocument(this);
    }

    // Constructors

    public DecimalNumberField(int value, int columns, int size, int dec) {
        this(columns, size, dec);
        setText(String.valueOf(value));
    }

    public DecimalNumberField(int columns, int size, int dec) {
        super(columns);

        this.toolkit = Toolkit.getDefaultToolkit();
        this.size = size;
        this.dec = dec;
    }

    protected static class DecimalNumberDocument extends PlainDocument {
        
        final DecimalNumberField owner;

        /**
         * Accepts text of at most size characters, with at most size-1-dec characters before the
         * dot and at most dec after it; with size 8 and dec 2, '12345.67' passes and '123456'
         * fails because 6 exceeds 8-1-2=5.
         */
        private final boolean parseDecimalNumber(String proposedResult) {
            
            int len = proposedResult.length();
            
            if (len > owner.size) {
                Toolkit.getDefaultToolkit().beep();
                return false;
            }
            
            try {
                int decIdx = proposedResult.lastIndexOf('.');
                long intPart = 0;
                long decPart = 0;

                // not entering a decimal part
                if (decIdx == -1) {
                    // An empty text is accepted, so the value can be cleared; parsing rejects letters.
                    if (len == 0)
                        return true;
                    intPart = Long.parseLong(proposedResult);

                    if (len > owner.size - 1 - owner.dec) {
                        Toolkit.getDefaultToolkit().beep();
                        return false;
                    }
                    return true;
                }
                
                // Text before the last dot must parse as a long, so a leading dot ('.5') or a
                // second dot ('1.2.3') is refused here.
                intPart = Long.parseLong(proposedResult.substring(0,decIdx));
                
                if (decIdx > owner.size - 1 - owner.dec) {
                    Toolkit.getDefaultToolkit().beep();
                    return false;
                }
                
                if (proposedResult.endsWith(".")) {
                    return true;
                }
                
                decPart = Long.parseLong(proposedResult.substring(decIdx+1));

                // Counts the characters after the dot; with dec 2, '1.234' gives 5-1-1=3 and is
                // refused.
                if ((len - decIdx - 1) > owner.dec) {
                    Toolkit.getDefaultToolkit().beep();
                    return false;
                }
            } catch (NumberFormatException e) {
                Toolkit.getDefaultToolkit().beep();
                return false;
            }
            return true;
        }
        
        public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException {

            // Validates the full text as it would be after the insert, so typing '9' at offset 3
            // of '1234.5' is checked as '12394.5'.
            String currentText = getText(0, getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(offs, currentText.length());
            String proposedResult = beforeOffset + str + afterOffset;
            
            if (parseDecimalNumber(proposedResult))
                super.insertString(offs, str, a);
        }

        public void remove(int offs, int len) throws BadLocationException {
            // Removals are checked too: with size 8 and dec 2, deleting the dot from '12345.67'
            // would leave '1234567', whose 7 digits exceed the 5 allowed, so the deletion is
            // refused.
            String currentText = getText(0, getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(len + offs, currentText.length());
            String proposedResult = beforeOffset + afterOffset;
            if (parseDecimalNumber(proposedResult))
                super.remove(offs, len);
        }
        
        protected DecimalNumberDocument(DecimalNumberField owner) {
            this.owner = owner;
        }
    }
}
