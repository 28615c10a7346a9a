/*
 * Puts one JCo destination, looked up by name when the handle is built, behind the
 * java.sql.Connection interface. Only lifecycle state works: isClosed and isValid read a single
 * flag, and close flips it once. Every other Connection method throws a
 * SQLFeatureNotSupportedException made by one helper, and the two setClientInfo forms wrap it as
 * their signatures require. Callers who want the destination itself use getDestinationConnection.
 */
package com.garlera.it.pubsys.sap.ResourceAdapter;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 * Connection handle to one JCo destination, handed out by PubSysSapManagedConnection. It is a
 * java.sql.Connection because PubSysSapDataSource hands it out as one; the SQL methods are not
 * supported. Closing it tells the managed connection's listeners.
 */
public class PubSysSapConnection implements Connection {

    /**
     * The owner whose alertListeners runs on the first close. It is never reassigned after
     * construction.
     */
    private PubSysSapManagedConnection mc;
    /**
     * Assigned only after a successful lookup; otherwise the constructor throws and no handle
     * exists.
     */
    private JCoDestination destination;
    /**
     * Starts false and only ever becomes true, in close; a handle cannot be reopened.
     */
    private boolean closed = false;

    /**
     * Looks up the JCo destination, so an unknown name fails here.
     */
    public PubSysSapConnection(PubSysSapManagedConnection mc, String destinationName) throws ResourceException {
        // Logged at FINER, so it shows only when this logger is set that low; {0} takes
        // destinationName.
        Logger.getLogger(PubSysSapConnection.class.getName()).log(Level.FINER, "Creating PubSysSapConnection to {0}", destinationName);
        this.mc = mc;
        try {
            // A failed lookup arrives as a checked JCoException. It is rethrown as
            // ResourceException with the cause kept and the name in the message, which the unit
            // test checks.
            this.destination = JCoDestinationManager.getDestination(destinationName);
        } catch (JCoException ex) {
            throw new ResourceException("JCo destination " + destinationName + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * @return the JCo destination of this connection
     */
    public JCoDestination getDestinationConnection() {
        return destination;
    }

    @Override
    public boolean isValid(int timeout) {
        // The timeout is ignored: validity is just the closed flag, and the destination is never
        // contacted.
        return !closed;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes this handle and tells the managed connection's listeners, so the container takes the
     * managed connection back. Closing it again does nothing.
     */
    @Override
    public void close() {
        // The flag is set before the listeners run, so a close reached again from inside a
        // listener sees closed and returns without a second event.
        if (!closed) {
            closed = true;
            mc.alertListeners();
        }
    }

    /**
     * Builds a new exception on each call, so every throw carries its own stack trace; all
     * unsupported methods share the message.
     */
    private static SQLFeatureNotSupportedException notSupported() {
        return new SQLFeatureNotSupportedException("Not supported by a PubSys SAP connection");
    }

    @Override
    public Statement createStatement() throws SQLException {
        // Statements of every kind throw, because the handle carries only a JCo destination; JCo
        // work goes through getDestinationConnection.
        throw notSupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        throw notSupported();
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        throw notSupported();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Transaction control throws as well, so no caller can change auto-commit, commit or roll
        // back through this handle.
        throw notSupported();
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        throw notSupported();
    }

    @Override
    public void commit() throws SQLException {
        throw notSupported();
    }

    @Override
    public void rollback() throws SQLException {
        throw notSupported();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // Read-only queries such as metadata, read-only state, catalog, isolation and warnings
        // also throw instead of returning defaults. Generic JDBC code that probes them fails on
        // this handle.
        throw notSupported();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        throw notSupported();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        throw notSupported();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        throw notSupported();
    }

    @Override
    public String getCatalog() throws SQLException {
        throw notSupported();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        throw notSupported();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        throw notSupported();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        throw notSupported();
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw notSupported();
    }

    /**
     * The overloads that take result set options throw just like their simpler forms.
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        throw notSupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw notSupported();
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw notSupported();
    }

    /**
     * Type maps and holdability are not kept, so both getters and setters throw.
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw notSupported();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw notSupported();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        throw notSupported();
    }

    @Override
    public int getHoldability() throws SQLException {
        throw notSupported();
    }

    /**
     * Savepoints throw, matching the unsupported commit and rollback.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw notSupported();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw notSupported();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw notSupported();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw notSupported();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw notSupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw notSupported();
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw notSupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw notSupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw notSupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw notSupported();
    }

    /**
     * The LOB and XML factory methods throw, since no data can be sent through this handle.
     */
    @Override
    public Clob createClob() throws SQLException {
        throw notSupported();
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw notSupported();
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw notSupported();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw notSupported();
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // This method may only declare SQLClientInfoException, so the shared exception becomes its
        // cause. The null map means no per-property failure details are reported.
        throw new SQLClientInfoException(null, notSupported());
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException(null, notSupported());
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        // The getters declare plain SQLException, so they throw the shared exception directly.
        throw notSupported();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw notSupported();
    }

    /**
     * Array and struct factories throw, like the other type factories.
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw notSupported();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw notSupported();
    }

    /**
     * The schema cannot be set or read.
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        throw notSupported();
    }

    @Override
    public String getSchema() throws SQLException {
        throw notSupported();
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // abort throws instead of closing. Only close ends the handle and alerts the listeners.
        throw notSupported();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        // Network timeouts are neither set nor reported.
        throw notSupported();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw notSupported();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // isWrapperFor throws rather than answering false, and unwrap throws too, so the
        // destination is reachable only through getDestinationConnection.
        throw notSupported();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw notSupported();
    }
}
