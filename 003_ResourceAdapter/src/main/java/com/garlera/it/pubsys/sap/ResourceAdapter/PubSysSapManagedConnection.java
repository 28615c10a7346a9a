/*
 * Represents one managed connection bound to a destination name, handing out a single
 * PubSysSapConnection handle that is reused until it is closed. The factory builds it with a
 * destination and a fresh id from a shared counter. getConnection creates the handle when needed,
 * alertListeners tells registered container listeners that it closed, and destroy closes the
 * handle and clears all references. The connection and association fields are package-visible, so
 * the metadata class reads the handle directly instead of through a getter.
 */
package com.garlera.it.pubsys.sap.ResourceAdapter;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

public class PubSysSapManagedConnection implements ManagedConnection {

    /**
     * Listeners registered by the container, notified by alertListeners in the order they were
     * added.
     */
    private ArrayList<ConnectionEventListener> listeners;
    private String destination;
    private ManagedConnectionFactory mcf;
    private PrintWriter logWriter;

    /**
     * The one handle this managed connection hands out: reused by getConnection while open, closed
     * and dropped by destroy, and read directly by PubSysSapConnectionMetaData.
     */
    PubSysSapConnection connection;
    Object association;
    /**
     * Sequence number taken from the factory, used in destroy's log line to tell instances apart.
     */
    public int idNumber;

    PubSysSapManagedConnection(ManagedConnectionFactory mcf, String destination) {
        this.mcf = mcf;
        this.destination = destination;

        // getNextId is synchronized, so concurrent constructions still get distinct ids, e.g. 0,
        // 1, 2 in creation order.
        this.idNumber = PubSysSapManagedConnectionFactory.getNextId();
    }
    public String getDestination() {
        return this.destination;
    }
    public ManagedConnectionFactory getManagedConnectionFactory() {
        return mcf;
    }
    /* Each managed connection keeps track of the various EJBContainers,
     * Application Server, and Driver components that use the connection.
     * Let them know the connection is closed.
     */

    public void alertListeners() {
        // listeners stays null until the first listener is added and is null again after
        // destroy; then there is no one to tell. Each listener gets its own event.
        if (listeners == null) {
            return;
        }
        for (ConnectionEventListener cel : listeners) {
            cel.connectionClosed(new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED));
        }
    }

    private void throwResourceException(SQLException ex) throws ResourceException {
        ResourceException re = new ResourceException("SQLException: " + ex.getMessage());
        re.setLinkedException(ex);
        throw re;
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ConnectionEventListener>();
        }
        listeners.add(listener);
    }

    @Override
    public void associateConnection(Object association) throws ResourceException {
        this.association = association;
    }

    @Override
    public void cleanup() throws ResourceException {

    }

    @Override
    public void destroy() throws ResourceException {
        Logger.getLogger(PubSysSapManagedConnection.class.getName()).log(Level.FINER, "PubSysSapManagedConnection.destroy id:{0}", idNumber);
        // decrement the connection count in the factory
        PubSysSapManagedConnectionFactory.connection_count--;
        // The handle is closed only when it exists and reports itself valid; whether or not it was
        // closed, every reference is then cleared.
        if (connection != null && connection.isValid(0)) {
            connection.close();
        }
        connection = null;
        destination = null;
        mcf = null;
        listeners = null;
    }

    @Override
    public Object getConnection(Subject subject,ConnectionRequestInfo info)  throws ResourceException {

        // A new handle is made only when none exists or the current one is closed; otherwise each
        // call returns the same handle. The request info's toString supplies the destination name,
        // so a request for destination B opens a handle on B even when this managed connection was
        // created for A.
        if ((connection == null) || (connection.isClosed())) {
            // without request info, fall back to the destination this managed connection was created for
            connection = new PubSysSapConnection(this, info == null ? destination : info.toString());
        }
        return connection;
    }

    @Override
    public LocalTransaction getLocalTransaction() throws ResourceException {
        // No local transaction support is offered; callers receive null, as they do for the XA
        // resource.
        return null;
    }

    @Override
    public PrintWriter getLogWriter() throws ResourceException {
        return logWriter;
    }

    @Override
    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        // A new metadata object on each call, reading live values through this instance's handle.
        return new PubSysSapConnectionMetaData(this);
    }

    @Override
    public XAResource getXAResource() throws ResourceException {
        return null;
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setLogWriter(PrintWriter out) throws ResourceException {
        this.logWriter = out;
    }
}
