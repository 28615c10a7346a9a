/*
 * Pings the deployed SAP connection pool with asadmin and expects exit code 0, then expects the
 * event generator's first page to offer the adapter's data source JNDI name.
 */
package com.garlera.it.pubsys.eventgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The SAP resource adapter as deployed by server.sh: its pool and PubSys/SapDataSource.
 */
public class SapResourceAdapterIT {

    @Test
    public void poolPingsAndDataSourceIsListed() throws Exception {
        Process ping = new ProcessBuilder(EventGeneratorIT.PAYARA + "/bin/asadmin", "ping-connection-pool", "PubSysSapPool")
                .inheritIO().start();
        assertEquals(0, ping.waitFor());
        String list = new EventGeneratorIT.Browser().get("");
        assertTrue(list.contains("<OPTION  value=\"PubSys/SapDataSource\">"));
    }
}
