package com.melnero.af.container;

import com.cydetia.common.IDocument;

import java.io.IOException;

/** Storage interface for IWAF adapter configurations to be stored/managed.
 */
public interface IStorage
{
    /** Returns a string array of adapter configs for given adapter name.
     * @param adpName Adapter name.
     * @return String[].
     * @exception IllegalArgumentException.
     */
    String[] listConfigurations(String adpName) throws IllegalArgumentException;
    
    /** Return configuration document for given adapter name and config.
     * @param adpName Adapter name.
     * @param conName Configuration name.
     * @return IDocument.
     * @exception IllegalArgumentException.
     */
    IDocument loadConfiguration(String adpName, String conName) throws IllegalArgumentException;

    /** Store config for given adapter name.
     * @param adpName Adapter name.
     * @param conName Configuration name.
     * @param doc config IDocument.
     */
    void storeConfiguration(String adpName, String conName, IDocument doc);
    /** Remove config for given adapter name.
     * @param adpName Adapter name.
     * @param conName Configuration name.
     */
    void removeConfiguration(String adpName, String conName);
    
    /** Update an existing config doc for given adapter name. Name and doc Name must match.
     * @param adpName Adapter name.
     * @param conName Configuration name.
     * @param doc config IDocument.
     */
    void updateConfiguration(String adpName, String conName, IDocument doc);
    /**
     * Writes a schema for the adapter and returns a locator string for the stored file.
     */
    String storeSchema(String adpName, String schemaName, String fileName, String xmlSchemas) throws IOException;
}
