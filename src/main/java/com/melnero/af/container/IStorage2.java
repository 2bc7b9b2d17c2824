/*
 * Extends IStorage and redeclares its storeSchema method with the same signature.
 */
package com.melnero.af.container;

import java.io.IOException;

public interface IStorage2 extends IStorage
{
    String storeSchema(String adpName, String schemaName, String fileName, String xmlSchemas) throws IOException;
}
