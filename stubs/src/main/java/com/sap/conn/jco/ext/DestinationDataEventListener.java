// Stand-in for SAP JCo (sapjco3), which no registry serves; a real install puts sapjco3 in its place.
package com.sap.conn.jco.ext;

/**
 * Told of changed destinations by a provider that supports events. Nothing here sends any.
 */
public interface DestinationDataEventListener {
}
