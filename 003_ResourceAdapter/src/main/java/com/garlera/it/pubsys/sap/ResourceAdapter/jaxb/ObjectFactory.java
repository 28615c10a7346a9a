package com.garlera.it.pubsys.sap.ResourceAdapter.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory for the JCo Destination configuration classes
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new JcoDestinations
     */
    public JcoDestinations createJcoDestinations() {
        // JAXB can find both classes through this registry when the context is built from the
        // package.
        return new JcoDestinations();
    }

    /**
     * Create a new JcoDestinationData
     */
    public JcoDestinations.JcoDestinationData createJcoDestinationsJcoDestinationData() {
        return new JcoDestinations.JcoDestinationData();
    }

}
