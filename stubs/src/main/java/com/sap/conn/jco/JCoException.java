// Stand-in for SAP JCo (sapjco3), which no registry serves; a real install puts sapjco3 in its place.
package com.sap.conn.jco;

/**
 * A destination that cannot be had.
 */
public class JCoException extends Exception {

    private static final long serialVersionUID = 1L;

    public JCoException(String message, Throwable cause) {
        super(message, cause);
    }
}
