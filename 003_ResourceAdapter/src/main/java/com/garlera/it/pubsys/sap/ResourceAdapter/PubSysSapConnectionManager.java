package com.garlera.it.pubsys.sap.ResourceAdapter;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 *
 * This is the connection manager for the Pubsys jca.
 *
 */
public class PubSysSapConnectionManager implements ConnectionManager, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new managed connection for the request and returns its
     * connection handle.
     */
    @Override
    public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo info) throws ResourceException {
        Logger.getLogger(PubSysSapConnectionManager.class.getName()).log(Level.FINER, "In PubSysSapConnectionManager.allocateConnection");
        // No pooling happens here: every call creates a fresh managed connection with no Subject
        // and returns its handle, so each handle has its own managed connection.
        ManagedConnection mc = mcf.createManagedConnection(null, info);
        return mc.getConnection(null, info);
    }

}
