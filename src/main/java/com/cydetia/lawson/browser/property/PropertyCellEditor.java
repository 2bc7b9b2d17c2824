package com.cydetia.lawson.browser.property;

import com.cydetia.lawson.browser.data.DataCellEditor;

/**
 * Edits a property value that is a component in place; PropertyModel stores the
 * component back.
 */
public class PropertyCellEditor extends DataCellEditor {
}
