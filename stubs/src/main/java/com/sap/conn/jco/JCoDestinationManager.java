// Stand-in for SAP JCo (sapjco3), which no registry serves; a real install puts sapjco3 in its place.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

/**
 * Hands out destinations by name from the properties of the registered DestinationDataProvider.
 */
public class JCoDestinationManager {

    /**
     * @throws JCoException when no provider is registered, or the provider fails or has no such
     *         destination
     */
    public static JCoDestination getDestination(String destinationName) throws JCoException {
        DestinationDataProvider provider = Environment.getDestinationDataProvider();
        if (provider == null) {
            throw new JCoException("No DestinationDataProvider is registered", null);
        }
        final Properties properties;
        try {
            properties = provider.getDestinationProperties(destinationName);
        } catch (RuntimeException ex) {
            throw new JCoException("Destination " + destinationName + ": " + ex.getMessage(), ex);
        }
        if (properties == null) {
            throw new JCoException("Destination " + destinationName + " does not exist", null);
        }
        // A pool capacity that is not set is 1, as for a destination without a pool.
        final int poolCapacity = Integer.parseInt(properties.getProperty("jco.destination.pool_capacity", "1"));
        return new JCoDestination() {
            @Override
            public String getUser() {
                return properties.getProperty("jco.client.user");
            }

            @Override
            public int getPoolCapacity() {
                return poolCapacity;
            }
        };
    }
}
