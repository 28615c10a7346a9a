// Stand-in for SAP JCo (sapjco3), which no registry serves; a real install puts sapjco3 in its place.
package com.sap.conn.jco.ext;

import java.util.Properties;

/**
 * Gives the JCo properties of a destination by name, for JCoDestinationManager.
 */
public interface DestinationDataProvider {

    public Properties getDestinationProperties(String destinationName);

    public void setDestinationDataEventListener(DestinationDataEventListener eventListener);

    public boolean supportsEvents();
}
