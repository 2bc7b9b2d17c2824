/*
 * Minimal ConnectionManager for use outside an application server: it keeps every managed
 * connection it creates in mcPool and reuses one whenever the factory's matching accepts the
 * request.
 */
package com.cydetia.afjca.novell;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

public class IWAFConnectionManager implements ConnectionManager, Serializable {

	
	
	public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo info)
			throws ResourceException
	{
		// No Subject is supplied to either matching or creation.
		ManagedConnection mc = mcf.matchManagedConnections(mcPool, null, info);
		if(mc == null) {
			mc = mcf.createManagedConnection(null, info);
			mcPool.add(mc);
        }
		return (Connection) mc.getConnection(null, info);
	}

	
	/**
	 * Destroys each pooled connection, ignoring failures so one bad connection does not stop the
	 * rest, then empties the pool.
	 */
	public void destroy() {
		Iterator it = mcPool.iterator();
		while(it.hasNext()) {
			try {
				ManagedConnection mc = (ManagedConnection)it.next();
				mc.destroy();
			}
			catch(Exception ignored){}
		}
		mcPool.clear();
	}
	
	
	Set mcPool = new HashSet();

}
