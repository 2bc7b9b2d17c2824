package com.cydetia.afjca.novell;

import java.util.Vector;

import javax.resource.cci.IndexedRecord;

/**
 * Represents an ordered collection of values with a record name
 * and a short description.
 */
public class IWAFIndexedRecord 
extends Vector
implements IndexedRecord
{
    
    // the record name
    private String recordName;
                        
    // the record description
    private String description;
        
    /**
     * Gets the record name
     * @return  String  the record name
     */
    public String getRecordName()
    { return recordName; }
        
    public void setRecordName(String recordName)
    { this.recordName = recordName; }
        
    /**
     * Gets the short description of the record
     * @return String  the short description of the record
     */
    public String getRecordShortDescription()
    { return description; }
        
    public void setRecordShortDescription(String description)
    { this.description = description; }
    
    public int hashCode()
    {
        // The hash comes from Vector and uses the elements, matching equals, which also comes
        // from Vector and compares elements.
        return super.hashCode();
    }
    
    /**
     * Default constructor
     */
    public IWAFIndexedRecord()
    { super(); }

    /**
     * Constructor
     * @param recordName  The record name
     */
    public IWAFIndexedRecord(String recordName)
    { 
        super(); 
        this.recordName=recordName;
    }
}
