/*
 * Reports metadata for one managed connection: fixed product name and version strings, plus the
 * pool capacity and user name read from the destination behind that connection's current handle.
 */
package com.garlera.it.pubsys.sap.ResourceAdapter;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

public class PubSysSapConnectionMetaData implements ManagedConnectionMetaData {

    private PubSysSapManagedConnection mc;

    public PubSysSapConnectionMetaData(PubSysSapManagedConnection mc) {
        this.mc = mc;
    }

    @Override
    public String getEISProductName() throws ResourceException {
        return "PubSysSap";
    }

    @Override
    public String getEISProductVersion() throws ResourceException {
        return "1.0";
    }

    @Override
    public int getMaxConnections() throws ResourceException {
        // Reads through mc.connection, so getConnection must have created a handle first; the
        // field is null before that and again after destroy.
        return mc.connection.getDestinationConnection().getPoolCapacity();
    }

    @Override
    public String getUserName() throws ResourceException {
        return mc.connection.getDestinationConnection().getUser();
    }

}
