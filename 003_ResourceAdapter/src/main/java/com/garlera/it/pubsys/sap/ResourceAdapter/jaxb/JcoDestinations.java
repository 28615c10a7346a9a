/*
 * Maps a JcoDestinations XML document to Java objects through JAXB field access: one root element
 * holding a list of JcoDestinationData entries, each carrying one destination's connection
 * settings as strings. JAXB reads and writes the annotated fields directly, so each @XmlElement
 * name must match its XML tag. Callers read or add entries through the list returned by
 * getJcoDestinationData.
 */
package com.garlera.it.pubsys.sap.ResourceAdapter.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JCo Destination collection class for marshalling configuration XML files
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "jcoDestinationData"
})
@XmlRootElement(name = "JcoDestinations")
public class JcoDestinations {

    // Each JcoDestinationData child of the root becomes one list entry, kept in document order.
    @XmlElement(name = "JcoDestinationData", required = true)
    protected List<JcoDestinations.JcoDestinationData> jcoDestinationData;

    // Creates the list on first call, so callers never receive null, even when the document had no
    // entries. The returned list is the field itself, and no setter exists, so adding to it
    // changes what is marshalled.
    public List<JcoDestinations.JcoDestinationData> getJcoDestinationData() {
        if (jcoDestinationData == null) {
            jcoDestinationData = new ArrayList<JcoDestinations.JcoDestinationData>();
        }
        return this.jcoDestinationData;
    }

    // propOrder names Java fields rather than XML tags, so it lists peakLimit where the XML uses
    // peak_limit; it fixes element order on marshalling.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "destination",
        "lang",
        "peakLimit",
        "client",
        "passwd",
        "user",
        "sysnr",
        "poolCapacity",
        "ashost"
    })
    public static class JcoDestinationData {

        // The capitalised tag "Destination" differs from the other tags, which default to the
        // lowercase field name.
        @XmlElement(name = "Destination", required = true)
        protected String destination;
        @XmlElement(required = true)
        protected String lang;
        // Numeric-looking settings such as this one stay as raw text; no parsing or range check
        // happens in this class.
        @XmlElement(name = "peak_limit", required = true)
        protected String peakLimit;
        @XmlElement(required = true)
        protected String client;
        @XmlElement(required = true)
        protected String passwd;
        @XmlElement(required = true)
        protected String user;
        @XmlElement(required = true)
        protected String sysnr;
        @XmlElement(name = "pool_capacity", required = true)
        protected String poolCapacity;
        @XmlElement(required = true)
        protected String ashost;

        public String getDestination() {
            return destination;
        }

        public void setDestination(String value) {
            this.destination = value;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String value) {
            this.lang = value;
        }

        public String getPeakLimit() {
            return peakLimit;
        }

        public void setPeakLimit(String value) {
            this.peakLimit = value;
        }

        public String getClient() {
            return client;
        }

        public void setClient(String value) {
            this.client = value;
        }

        public String getPasswd() {
            return passwd;
        }

        public void setPasswd(String value) {
            this.passwd = value;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String value) {
            this.user = value;
        }

        public String getSysnr() {
            return sysnr;
        }

        public void setSysnr(String value) {
            this.sysnr = value;
        }

        public String getPoolCapacity() {
            return poolCapacity;
        }

        public void setPoolCapacity(String value) {
            this.poolCapacity = value;
        }

        public String getAshost() {
            return ashost;
        }

        public void setAshost(String value) {
            this.ashost = value;
        }
    }
}
