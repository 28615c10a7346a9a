package com.garlera.it.pubsys.sap.ResourceAdapter;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.DataSource;

/**
 * Hands out connection handles through the connection manager. When none is supplied, a local
 * PubSysSapConnectionManager is used, which does no pooling.
 */
public class PubSysSapDataSource implements DataSource, java.io.Serializable, Referenceable {

    private String		desc;
    private ManagedConnectionFactory	mcf;
    private ConnectionManager	cm;
    private Reference		reference; 
    
    /**
     * Shared by all instances and used only in the creation log message.
     */
    static int ds_count = 0;

    public PubSysSapDataSource(ManagedConnectionFactory mcf, ConnectionManager cm) {
        ds_count++;
        Logger.getLogger(PubSysSapDataSource.class.getName()).log(Level.FINER, "Creating PubSysSapDataSource #{0}", ds_count);
        this.mcf = mcf;
        if (cm == null) {
            this.cm = new PubSysSapConnectionManager();
        } else {
            this.cm = cm;
        }
    }

    /**
     * Attempt to establish a database connection.
     *
     */
    @Override
    public Connection getConnection() throws SQLException {
        try {
            // Null request info makes the factory fall back to its fixed default destination name.
            Connection newConn = (Connection) cm.allocateConnection( mcf, null );
            Logger.getLogger(PubSysSapDataSource.class.getName()).log(Level.FINER, "PubSysSapDataSource: returning connection to null");
            return newConn;
        } catch (ResourceException ex) {
            // Only the message is carried over; the ResourceException is not attached as the
            // cause.
            throw new SQLException(ex.getMessage());
        }
    }

    /**
     * Attempt to establish a database connection.
     *
     */
    public Connection getConnection(String destinationName) throws SQLException {
        try {            
            // A new request info is built on each call, so the connection manager can match
            // existing managed connections by destination name.
            ConnectionRequestInfo info = new PubSysSapConnectionRequestInfo( destinationName );
            Connection newconn = (Connection) cm.allocateConnection(mcf, info);
            Logger.getLogger(PubSysSapDataSource.class.getName()).log(Level.FINER, "PubSysSapDataSource: returning connection to " + info.toString());
            return newconn;
        } catch (ResourceException ex) {
            throw new SQLException(ex.getMessage());
        }

    }

    @Override
    public Connection getConnection(String destinationName, String notUsed) throws SQLException {
        Logger.getLogger(PubSysSapDataSource.class.getName()).log(Level.FINER, "In PubSysSapDataSource.getConnection,3");
		// The second argument is ignored, and a connection for destinationName is returned as in
		// the one-argument form.
		return getConnection(destinationName);
    }

    /**
     * Gets the maximum time in seconds that this data source can wait while
     * attempting to connect to a database. A value of zero means that the
     * timeout is the default system timeout if there is one, otherwise it means
     * that there is no timeout. When a DataSource object is created the login
     * timeout is initially zero.
     *
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return DriverManager.getLoginTimeout();
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Sets the maximum time in seconds that this data source will wait while
     * attempting to connect to a database. A value of zero specifies that the
     * timeout is the default system timeout if there is one; otherwise it
     * specifies that there is no timeout. When a DataSource object is created,
     * the login timeout is initially zero.
     *
     */
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        // Login timeout and log writer are the JVM-wide DriverManager settings. Setting them here
        // affects every DataSource and driver in the process.
        DriverManager.setLoginTimeout(seconds);
    }

    /**
     * Gets the log writer for this data source.
     *
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return DriverManager.getLogWriter();
    }

    /**
     * Sets the log writer for this data source.
     *
     */
    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {


        DriverManager.setLogWriter(out);
    }

    public String getDescription() {
        return desc;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    @Override
    public Reference getReference() {
        return reference;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
}
