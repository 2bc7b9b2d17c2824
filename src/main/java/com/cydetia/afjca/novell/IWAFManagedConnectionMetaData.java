package com.cydetia.afjca.novell;

import com.cydetia.adapters.IAdapterMetaData;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;

/**
 * Product data comes from the adapter's IAdapterMetaData. IAEAdapter connections have none, so the
 * product calls throw.
 */
public class IWAFManagedConnectionMetaData implements ManagedConnectionMetaData {

        private IWAFManagedConnection mc;
	private IAdapterMetaData md;

        /** Returns Product Name of the underlying EIS instance connected
         *  through the ManagedConnection.
         *
         * @return Product name of the EIS instance
         */
        public String getEISProductName() throws ResourceException {
		// Either a missing adapter or an adapter without metadata ends up here.
		if(md != null)
			return md.adapterName();
		else
			throw new ResourceException(new StringBuffer()
			.append("No IAdapterMetaData class attached to IAdapter ")
			.append(mc.getAdapter())
			.toString());
        }

        /** Returns Product Version of the underlying EIS instance connected
         *  through the ManagedConnection.
         *
         * @return Product version of the EIS instance
         */
        public String getEISProductVersion() throws ResourceException {
		if(md != null)
			return md.adapterVersion();
		else
			throw new ResourceException(new StringBuffer()
			.append("No IAdapterMetaData class attached to IAdapter ")
			.append(mc.getAdapter())
			.toString());
        }

        /** Returns maximum limit on number of active concurrent connections
         *
         * @return maximum limit for number of active concurrent connections
         * @throws ResourceException  Failed to get maximum limit for number
         *                            of active concurrent connection.
         */
        public int getMaxConnections() throws ResourceException {
        	// Zero is the JCA value for no known limit.
        	return 0;
        }

        /** Returns name of the user associated with the ManagedConnection
         *  instance
         *
         * @return name of the user
         */
        public String getUserName() throws ResourceException {
		if(mc.isDestroyed())
			throw new javax.resource.spi.IllegalStateException(
			"ManagedConnection has been destroyed");
		PasswordCredential pc = mc.getPasswordCredential();
		if(pc == null) {
			return null;
		}
        	return pc.getUserName();
        }

	public IWAFManagedConnectionMetaData(IWAFManagedConnection mc) {
		this.mc = mc;
		// the IAEAdapter connection has no adapter instance
		md = mc.getAdapter() != null ? mc.getAdapter().getMetaData() : null;
	}
}
