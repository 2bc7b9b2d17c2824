/*
 * Holds one field of a message: its message, record and parent record names and its name. It is
 * either a leaf with type, format and length, or a group that is flagged as having sub fields and
 * gets its list later through setSubFieldList.
 */
package com.cydetia.adapter.psoft;

import java.util.ArrayList;

public class PSoftMsgField
{
    // create a new message field that holds sub fields
    public PSoftMsgField(String msgName,String parentRec, String recName, String name) {
    	// All fields are reset first, so the group constructor leaves type, format and length null
    	// and getType then reports "string".
    	initDefaults();
    	this.msgName=msgName;
    	this.recName=recName;
    	this.name=name;
    	this.parentRecName=parentRec;
    	hasSubFlds=true;
    }

    // create a new message field
    public PSoftMsgField(String msgName,String parentRec, String recName, String name, String type, String format, String length) {
    	initDefaults();
    	this.msgName=msgName;
    	this.recName=recName;
    	this.name=name;
    	this.type=type;
    	this.format=format;
    	this.length=length;
    	this.parentRecName=parentRec;
    }

     public String getParentRecName()
     {
     	return parentRecName;
     }
     public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getRecName() {
        return recName;
    }

    public String getLength() {
        return length;
    }

    public String getTypeCode() {
        return type;
    }

    /**
     * Compares the stored code as exact text: "2.0" or "3.0" give "int", while a null code or
     * anything else, even "2", gives "string".
     */
    public String getType()
    {
        if (type==null)
        {
            return "string";
        }
        if (type.equals("2.0") || type.equals("3.0") )
        {
            return "int";
        }
        return "string";
    }

    public boolean hasSubField() {
        return hasSubFlds;
    }

    /**
     * The list is stored by reference, so later changes by the caller show through
     * getSubFieldList.
     */
    public void setSubFieldList(ArrayList flds) {
        subFldList=flds;
    }

    public ArrayList getSubFieldList() {
        return subFldList;
    }

    public PSoftMsgField getSubField(String fldName) {
        return null;
    }
    /**
     *Default initialization code.
     */


    private final void initDefaults() {
    	msgName=null;
    	recName=null;
    	name=null;
        type=null;
        format=null;
        length=null;
        parentRecName=null;
        hasSubFlds=false;
        subFldList=null;
    }

    private String msgName;
    private String parentRecName;
    private String recName;
    private String name;
    private String type ;
    private String format ;
    private String length ;


    private boolean hasSubFlds;
    private ArrayList subFldList;
}
