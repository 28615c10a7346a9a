package com.garlera.it.pubsys.sap.ResourceAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * This is the implementation of the ConnectionRequestInfo interface for the Pubsys SAP 
 * resource adapter.
 *
 */
public class PubSysSapConnectionRequestInfo implements ConnectionRequestInfo
{    
    /**
     * The destination name is both the identity of this request and the JCo destination key.
     * toString returns it unchanged, and the factory matches and creates managed connections by
     * that text.
     */
    private String destinationName;
    
    /** Constructs a ConnectionRequestInfo with the given destination name.
     *
     *  @param destinationName name of the jco destination
     */
    public PubSysSapConnectionRequestInfo(String destinationName)
    {
        Logger.getLogger(PubSysSapConnectionRequestInfo.class.getName()).log(Level.FINER, "In PubSysSapConnectionRequestInfo: destinationName={0}", destinationName);
        this.destinationName = destinationName;
    }

    /** Return the destination name stored in the ConnectionRequestInfo.
     *
     *  @return destination name.
     */
    public String getDestinationName()
    {
        Logger.getLogger(PubSysSapConnectionRequestInfo.class.getName()).log(Level.FINER, "In PubSysSapConnectionRequestInfo.getDestinationName");
        return destinationName;
    }

    /** Compare two objects. 
     *
     *  @return flag indicating whether objects are the same
     */
    @Override
    public boolean equals(Object obj)
    {
        Logger.getLogger(PubSysSapConnectionRequestInfo.class.getName()).log(Level.FINER, "In PubSysSapConnectionRequestInfo.equals");
        if (obj == null) return false;

        if (obj instanceof PubSysSapConnectionRequestInfo)
        {
            PubSysSapConnectionRequestInfo other = (PubSysSapConnectionRequestInfo) obj;
            // This object's destinationName must be non-null. A null on the other side simply
            // compares unequal.
            return destinationName.equals(other.destinationName);
        }
        else 
            return false;
    }

    /** Return a hash code for the ConnectionRequestInfo.
     *
     *  @return the hash code
     */
    @Override
    public int hashCode()
    {
        Logger.getLogger(PubSysSapConnectionRequestInfo.class.getName()).log(Level.FINER, "In PubSysSapConnectionRequestInfo.hashCode");
        // String concatenation turns a null name into the text "null", so hashCode works for a
        // null name. Otherwise it equals the name's own hash.
        String result = "" + destinationName;
        return result.hashCode();
    }
    
    @Override
    public String toString() {
        return destinationName;
    }
}
