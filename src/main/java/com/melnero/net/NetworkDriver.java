/*
 * Base for drivers that configure themselves from Properties and open NetworkConnections, with or
 * without credentials. The Properties-based connect works on a copy, so the driver's own settings
 * stay unchanged.
 */
package com.melnero.net;

import java.io.IOException;

public abstract class NetworkDriver implements Cloneable {
    public abstract void set(java.util.Properties info);
    public abstract void list(java.util.Properties info);

    public abstract NetworkConnection connect(String userid, String password) throws java.io.IOException;

    public abstract NetworkConnection connect() throws java.io.IOException;

    /**
     * A clone failure becomes an IOException with the same message; the configured copy then
     * connects without credentials.
     */
    public NetworkConnection connect(java.util.Properties info)
        throws java.io.IOException {
        NetworkDriver nd;
        try {
            nd = (NetworkDriver) clone();
        }
        catch(CloneNotSupportedException cnse) {
            throw new IOException(cnse.getMessage());
        }
        nd.set(info);
        return nd.connect();
    }
}
