// Stand-in for SAP JCo (sapjco3), which no registry serves; a real install puts sapjco3 in its place.
package com.sap.conn.jco;

/**
 * A destination as its provider's properties describe it. This stand-in opens no connection to SAP.
 */
public interface JCoDestination {

    /** The property jco.client.user. */
    public String getUser();

    /** The property jco.destination.pool_capacity. */
    public int getPoolCapacity();
}
