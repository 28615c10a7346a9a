// Stand-in for SAP JCo (sapjco3), which no registry serves; a real install puts sapjco3 in its place.
package com.sap.conn.jco.ext;

/**
 * Holds the one destination data provider of this class loader.
 */
public class Environment {

    private static DestinationDataProvider destinationDataProvider;

    public static synchronized boolean isDestinationDataProviderRegistered() {
        return destinationDataProvider != null;
    }

    /**
     * @throws IllegalStateException when a provider is registered already
     */
    public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
        if (destinationDataProvider != null) {
            throw new IllegalStateException("A DestinationDataProvider is registered already");
        }
        destinationDataProvider = provider;
    }

    /**
     * The registered provider, or null; JCoDestinationManager asks it.
     */
    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return destinationDataProvider;
    }
}
