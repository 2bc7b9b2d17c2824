package com.cydetia.afjca.novell;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * IWAFRecordFactory is to create Records. As defined by the JCA specification,
 * IndexedRecord must be supported. Here, MappedRecord is not supported.
 */
public class IWAFRecordFactory implements RecordFactory {

        /** Creates a MappedRecord.
         *
         * @param recordName   Name of the record type supported by the
         *                     underlying EIS.
         * @return MappedRecord instance
         * @throws ResourceException  Failed to create MappedRecord
         */
        public MappedRecord createMappedRecord(String recordName) throws ResourceException {
		throw new ResourceException("MappedRecord not supported by IWAF jca adapter.");
        }

        /** Creates a IndexedRecord.
         *
         * @param recordName   Name of the record type supported by the
         *                     underlying EIS.
         * @return IndexedRecord instance
         * @throws ResourceException  Failed to create IndexedRecord
         */
        public IndexedRecord createIndexedRecord(String recordName) throws ResourceException {
		return new IWAFIndexedRecord(recordName);
        }

	public IWAFRecord createIWAFRecord(String recordName) throws ResourceException {
		return new IWAFRecord(recordName);
	}

	public IWAFRecordFactory() {}
}
