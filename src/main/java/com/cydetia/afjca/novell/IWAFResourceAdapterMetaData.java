package com.cydetia.afjca.novell;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * IWAFResourceAdapterMetaData implements ResourceAdapterMetaData
 * interface defined in JCA 1.0 specification.
 *
 */
public class IWAFResourceAdapterMetaData implements ResourceAdapterMetaData {

	private static final String vendorName = "Northwind Systems";
	private static final String adapterVersion = "5.5";
	private static final String specVersion = "1.0";
	private static final String adapterName = "Northwind JCA adapter";
	private static final String description = "Resource Adapter for Northwind Universal Adapter";
	/**
	 * Zero means no known limit on concurrent connections, following JCA metadata conventions.
	 */
	public static final int maxConnections = 0;

        /** Returns the version of the resource adapter
         *
         * @return Resource adapter version
         */
        public String getAdapterVersion() {
		return adapterVersion;
	}

        /** Returns name of the supported CCI version.
         *
         * @return Supported CCI version number
         */
        public String getSpecVersion() {
		return specVersion;
	}

        /** Returns name of the resource adapter
         *
         * @return Resource adapter name
         */
        public String getAdapterName() {
		return adapterName;
	}

        /** Returns the resource adapter's vendor name
         *
         * @return Resource adapter vendor's name
         */
        public String getAdapterVendorName() {
		return vendorName;
	}

        /** Returns a tool displayable short desription
         *
         * @return Resource adapter short description
         */
        public String getAdapterShortDescription() {
        	return description;
        }

        /** Returns maximum limit on number of active concurrent connections
         *  supported by the enterprise information system
         *
         * @return maximum limit for number of active concurrent connections
         */
        public int getMaxConnections() {
		return maxConnections;
	}

        /** Returns an array of fully qualified names of InteractionSpec
         *  implementation classes supported by the resource adapter
         *
         * @return InteractionSpec class names
         */
        public String[] getInteractionSpecsSupported() {
		String[] types = { new String("com.cydetia.afjca.novell.IWAFInteractionSpec") };
		return types;
	}

        /** Returns true is the resource adapter supports Interaction.execute()
         *  method that takes both input and output Record
         *
         * @return True if the resource adapter supports
         *         Interaction.execute() that takes both
         *         input and output record
         */
        public boolean supportsExecuteWithInputAndOutputRecord() {
		return true;
	}


        /** Returns true is the resource adapter supports Interaction.execute()
         *  method that takes only input Record as a parameter in which case
         *  a output record is returned.
         *
         * @return True if the resource adapter supports
         *         Interaction.execute() that takes only
         *         input and returns a output record
         */
        public boolean supportsExecuteWithInputRecordOnly() {
		return true;
	}


        /** Returns true if the resource adapter implements the
         *  javax.resource.cci.LocalTransaction interface */
        public boolean supportsLocalTransactionDemarcation() {
		return true;
	}
}
