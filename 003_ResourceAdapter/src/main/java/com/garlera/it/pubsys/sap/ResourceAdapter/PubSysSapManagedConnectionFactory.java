/*
 * Creates the data sources applications use and the managed connections behind them, keyed by
 * destination name. Its constructor registers a PubsysDestinationProvider with JCo when none is
 * registered yet, so destination properties come from that provider. createConnectionFactory
 * builds a PubSysSapDataSource bound to this factory, and createManagedConnection and
 * matchManagedConnections both map missing request info to DEFAULT_DESTINATION, so a connection
 * made without info is later matched by a request without info. The counters are static and shared
 * by all instances.
 */
package com.garlera.it.pubsys.sap.ResourceAdapter;

import com.sap.conn.jco.ext.Environment;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public class PubSysSapManagedConnectionFactory implements ManagedConnectionFactory, Serializable 
{
	/**
	 * connection_count rises in createManagedConnection and falls in
	 * PubSysSapManagedConnection.destroy; datasource_count rises once per created data source.
	 */
	public static int connection_count;
	public static int datasource_count;
	/**
	 * Source of managed connection ids; the constructor does not reset it, and getNextId reads and
	 * advances it.
	 */
	public static int id_number_count;

    /**
     * The destination of a request that comes without request info.
     */
    static final String DEFAULT_DESTINATION = "TI_PQ0_101R";

    public PubSysSapManagedConnectionFactory() {
        PubSysSapManagedConnectionFactory.connection_count = 0;
        PubSysSapManagedConnectionFactory.datasource_count = 0;
        // Registration happens only while no provider is registered, so later factories reuse the
        // provider that is already in place.
        if (!Environment.isDestinationDataProviderRegistered()) {
            Environment.registerDestinationDataProvider(new PubsysDestinationProvider() );
            Logger.getLogger(PubSysSapManagedConnectionFactory.class.getName()).log(Level.FINER, "Registered new PubsysDestinationProvider");
        }
    }

    public static synchronized int getNextId() {
        // Post-increment returns the current value and then advances it, so the first id handed
        // out is 0.
        return id_number_count++;
    }

    public Object createConnectionFactory(ConnectionManager cxManager) throws ResourceException {
		datasource_count++;
        return new PubSysSapDataSource(this, cxManager);
    }

    public Object createConnectionFactory() throws ResourceException {
		datasource_count++;
        return new PubSysSapDataSource(this, null);
    }

    @Override
    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) {
        ConnectionRequestInfo requestInfo = info;
        // Null info becomes DEFAULT_DESTINATION; in either case toString of the info gives the
        // destination name stored in the new managed connection.
        if (requestInfo == null){
        	requestInfo = new PubSysSapConnectionRequestInfo(DEFAULT_DESTINATION);
        }
        connection_count++;
        return new PubSysSapManagedConnection(this, requestInfo.toString());
    }

    @Override
    public ManagedConnection matchManagedConnections(Set connectionSet,
			Subject subject, ConnectionRequestInfo info)
			throws ResourceException {
		ConnectionRequestInfo requestInfo = info;
		if (requestInfo == null) {
			// Without request info, match the default destination that createManagedConnection uses.
			requestInfo = new PubSysSapConnectionRequestInfo(DEFAULT_DESTINATION);
		}

		// Each element is cast to PubSysSapManagedConnection; the first one whose destination
		// equals the requested name is returned and the loop stops there, and null means no match,
		// so the container creates a new connection.
		Iterator<PubSysSapManagedConnection> connIter = connectionSet.iterator();
		PubSysSapManagedConnection conn = null;
		PubSysSapManagedConnection foundConn = null;
		boolean found = false;
		while (!found && connIter.hasNext()) {
			conn = connIter.next();
			if (requestInfo.toString().equals(conn.getDestination())) {
				foundConn = conn;
				found = true;
			}
		}
		return foundConn;
	}

    @Override
    public void setLogWriter(PrintWriter out) throws ResourceException 
    {
        Logger.getLogger(PubSysSapManagedConnectionFactory.class.getName()).log(Level.FINER, "In PubSysSapManagedConnectionFactory.setLogWriter");
    }

    @Override
    public PrintWriter getLogWriter() throws ResourceException {
        Logger.getLogger(PubSysSapManagedConnectionFactory.class.getName()).log(Level.FINER, "In PubSysSapManagedConnectionFactory.getLogWriter");
        // The log writer comes from the JVM-wide DriverManager, not from any state held by this
        // factory.
        return DriverManager.getLogWriter();
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (obj == null) {
            return false;
        }

        if (obj instanceof PubSysSapManagedConnectionFactory) {
            // hashCode is 1 for every instance, so any two factories compare equal.
            return ((PubSysSapManagedConnectionFactory) obj).hashCode() == hashCode();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() 
    {
        return 1;
    }
}
