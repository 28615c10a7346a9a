/*
 * Exercises the adapter without a container by calling its factory, data source, managed
 * connection and destination provider directly. One test reads the packaged destination through
 * each getConnection form. Another writes its own destinations file under ./config, checks that it
 * takes over and that reload rereads it, then deletes it. The third takes a managed connection
 * through handle creation, metadata, the close event, matching and destroy. connection_count is
 * shared static state, so that test compares it before and after rather than against a fixed
 * number.
 */
package com.garlera.it.pubsys.sap.ResourceAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnectionMetaData;

import org.junit.Test;

/**
 * The resource adapter without a container: the factory's data source on the local connection
 * manager, down to the JCo stand-in. The packaged destinations file holds TI_PQ0_101R (user
 * PUBSYS_RFC, pool capacity 3). Surefire runs in target/, so ./config is target/config.
 */
public class PubSysSapResourceAdapterTest {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    static final Path CONFIG = Paths.get("config", "PubsysJcoDestinations.xml");

    /**
     * Builds one destination element with fixed logon fields and pool capacity 7. A capacity read
     * back as 7 therefore came from this file, not from the packaged one, which has 3.
     */
    static String destination(String name, String user, String encryptedPassword) {
        return "<JcoDestinationData><Destination>" + name + "</Destination><lang>EN</lang><peak_limit>5</peak_limit>"
                + "<client>200</client><passwd>" + encryptedPassword + "</passwd><user>" + user + "</user>"
                + "<sysnr>01</sysnr><pool_capacity>7</pool_capacity><ashost>localhost</ashost></JcoDestinationData>";
    }

    /**
     * Creates the config directory if needed and overwrites the whole file, so each call replaces
     * all earlier destinations.
     */
    static void writeConfig(String... destinations) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, ("<JcoDestinations>" + String.join("", destinations) + "</JcoDestinations>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Passes only if looking up name throws a RuntimeException whose message contains that name.
     */
    static void assertUnknown(PubsysDestinationProvider provider, String name) {
        try {
            provider.getDestinationProperties(name);
            fail(name + " should be unknown");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains(name));
        }
    }

    @Test
    public void dataSourceHandsOutConnectionsToJcoDestinations() throws Exception {
        // With no container, the factory's no-argument createConnectionFactory is used, and its
        // result is cast to the adapter's data source type.
        PubSysSapDataSource dataSource = (PubSysSapDataSource) new PubSysSapManagedConnectionFactory().createConnectionFactory();
        // The named form, the name-plus-password form and the no-argument form must all reach the
        // same packaged destination; the second argument must have no effect.
        PubSysSapConnection[] connections = {
            (PubSysSapConnection) dataSource.getConnection("TI_PQ0_101R"),
            (PubSysSapConnection) dataSource.getConnection("TI_PQ0_101R", "ignored"),
            (PubSysSapConnection) dataSource.getConnection()
        };
        for (PubSysSapConnection connection : connections) {
            assertEquals("PUBSYS_RFC", connection.getDestinationConnection().getUser());
            assertEquals(3, connection.getDestinationConnection().getPoolCapacity());
            // No listener is registered on the local path; closing still works.
            connection.close();
            assertTrue(connection.isClosed());
        }
        try {
            // A failed lookup surfaces from getConnection as SQLException, with the destination
            // name kept in the message.
            dataSource.getConnection("NO_SUCH_DESTINATION");
            fail("an unknown destination must fail");
        } catch (SQLException expected) {
            assertTrue(expected.getMessage().contains("NO_SUCH_DESTINATION"));
        }
    }

    @Test
    public void configFileReplacesPackagedDestinationsAndReloads() throws Exception {
        try {
            // Three destinations: one whose password decrypts, and two whose passwords cannot be
            // used. User, password and pool capacity of OWN_A must come from this file.
            writeConfig(destination("OWN_A", "USER_A", "//8/oicQ0pshY6N5V7cpnA=="),
                    destination("OWN_B", "USER_B", "not*base64"),
                    destination("OWN_C", "USER_C", "AAAAAAAAAAAAAAAAAAAAAA=="));
            PubsysDestinationProvider provider = new PubsysDestinationProvider();
            assertEquals("USER_A", provider.getDestinationProperties("OWN_A").getProperty("jco.client.user"));
            assertEquals("ownA-secret", provider.getDestinationProperties("OWN_A").getProperty("jco.client.passwd"));
            assertEquals("7", provider.getDestinationProperties("OWN_A").getProperty("jco.destination.pool_capacity"));
            // Passwords that fail to decrypt leave their entries out; the packaged file is not read.
            assertUnknown(provider, "OWN_B");
            assertUnknown(provider, "OWN_C");
            assertUnknown(provider, "TI_PQ0_101R");

            // After the file is rewritten, reload must make the same provider return OWN_A's new
            // user and password.
            writeConfig(destination("OWN_A", "USER_A2", "DMzf+NK69rCpcvSnFeixGQ=="));
            provider.reload();
            assertEquals("USER_A2", provider.getDestinationProperties("OWN_A").getProperty("jco.client.user"));
            assertEquals("ownA-new", provider.getDestinationProperties("OWN_A").getProperty("jco.client.passwd"));
        } finally {
            // Deleting the file lets the other tests see the packaged destinations again.
            Files.deleteIfExists(CONFIG);
        }
    }

    @Test
    public void managedConnectionLifeCycle() throws Exception {
        PubSysSapManagedConnectionFactory factory = new PubSysSapManagedConnectionFactory();
        // Null subject and null request info give the default destination, TI_PQ0_101R.
        PubSysSapManagedConnection managed = (PubSysSapManagedConnection) factory.createManagedConnection(null, null);
        assertEquals("TI_PQ0_101R", managed.getDestination());
        final List<ConnectionEvent> events = new ArrayList<>();
        // Only connectionClosed records anything, because a close is the only event this test
        // causes.
        managed.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) { events.add(event); }
            public void localTransactionStarted(ConnectionEvent event) { }
            public void localTransactionCommitted(ConnectionEvent event) { }
            public void localTransactionRolledback(ConnectionEvent event) { }
            public void connectionErrorOccurred(ConnectionEvent event) { }
        });

        PubSysSapConnection handle = (PubSysSapConnection) managed.getConnection(null, null);
        // Without a close in between, getConnection hands back the same handle.
        assertSame(handle, managed.getConnection(null, null));
        ManagedConnectionMetaData metaData = managed.getMetaData();
        assertEquals("PubSysSap", metaData.getEISProductName());
        assertEquals("1.0", metaData.getEISProductVersion());
        // The metadata reports the destination's pool capacity as maximum connections and its user
        // as the user name.
        assertEquals(3, metaData.getMaxConnections());
        assertEquals("PUBSYS_RFC", metaData.getUserName());

        handle.close();
        assertEquals(1, events.size());
        assertSame(managed, events.get(0).getSource());
        assertEquals(ConnectionEvent.CONNECTION_CLOSED, events.get(0).getId());
        // After the close, the managed connection hands out a new handle.
        PubSysSapConnection next = (PubSysSapConnection) managed.getConnection(null, null);
        assertNotSame(handle, next);

        // Creating a managed connection for OTHER succeeds even though no such destination exists;
        // the lookup fails only when a handle is requested.
        PubSysSapManagedConnection other = (PubSysSapManagedConnection) factory.createManagedConnection(null,
                new PubSysSapConnectionRequestInfo("OTHER"));
        HashSet<PubSysSapManagedConnection> pool = new HashSet<>(Arrays.asList(managed, other));
        // Matching returns the connection whose destination equals the requested name. Null
        // request info matches the default destination, and an unmatched name gives null.
        assertSame(other, factory.matchManagedConnections(pool, null, new PubSysSapConnectionRequestInfo("OTHER")));
        assertSame(managed, factory.matchManagedConnections(pool, null, null));
        assertNull(factory.matchManagedConnections(pool, null, new PubSysSapConnectionRequestInfo("NONE")));

        // destroy must lower the shared count by one, close the current handle and clear the
        // destination.
        int count = PubSysSapManagedConnectionFactory.connection_count;
        managed.destroy();
        assertEquals(count - 1, PubSysSapManagedConnectionFactory.connection_count);
        assertTrue(next.isClosed());
        assertNull(managed.getDestination());
        try {
            other.getConnection(null, null);
            fail("OTHER is no destination");
        } catch (ResourceException expected) {
            assertTrue(expected.getMessage().contains("OTHER"));
        }
    }
}
