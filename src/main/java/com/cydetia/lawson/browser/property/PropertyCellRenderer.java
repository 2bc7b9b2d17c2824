package com.cydetia.lawson.browser.property;

import com.cydetia.lawson.browser.data.DataCellRenderer;

/**
 * Draws a property value that is a component (a number field, a button, a
 * combo box) as the component itself.
 */
public class PropertyCellRenderer extends DataCellRenderer {
}
