/*
 * Represents one key item of a component interface as a leaf design node. It holds the item name
 * and a numeric field type, which DrariRexAdapter turns into display and runtime type strings.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

public class PSoftKey implements IDesignNode {

    private String itemName;
    /**
     * Package-visible so PSoftCompIntfcRPC can store the parsed code directly; it stays 0 when the
     * code is unknown.
     */
    int fieldType;
    private IDesignNode parent;

    public final String getKey() {
        return itemName;
    }

    public final String getType() {
        return DrariRexAdapter.getFieldType(fieldType);
    }

    public final String getRuntimeType() {
        return DrariRexAdapter.getRuntimeType(fieldType);
    }

    /**
     * Equality uses only the item name, so two keys with the same name but different field types
     * are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PSoftKey) {
            String key = ((PSoftKey) obj).getKey();
            if (this.itemName.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs setParent first; PSoftKeys.addKey does this.
     */
    public String location() {
        return new StringBuffer().append(parent.location()).append('/').append(itemName).toString();

    }

    public String name() {
        return itemName;
    }

    /**
     * Builds the XML by hand rather than through Properties, with description, Name and Type
     * entries; the item name is inserted as is.
     */
    public String properties() {
        return new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\"><simpleProperty type=\"string\" name=\"").append(DrariRexAdapter.IWAF_DESC_LABEL).append("\">").append(DrariRexAdapter.IWAF_DESC_VALUE).append("</simpleProperty><simpleProperty type=\"string\" name=\"Name\">").append(itemName).append("</simpleProperty><simpleProperty type=\"string\" name=\"Type\">").append(DrariRexAdapter.getFieldType(fieldType)).append("</simpleProperty></properties>").toString();
    }

    public void setParent(IDesignNode parent) {
        this.parent = parent;
    }

    public NodeKind kind() {
        return NodeKind.TYPE;
    }

    public IDesignNode[] children() {
        return new IDesignNode[0];
    }

    private final void initFields() {
        fieldType = 0;
    }

    public PSoftKey(String item) {
        initFields();
        this.itemName = item;
    }
}
