/*
 * Supplies JCo with connection properties for each destination name, read from an XML file into an
 * in-memory map at construction and again on reload. load prefers an external config file relative
 * to the working directory and otherwise reads a bundled resource. It unmarshals the XML with JAXB
 * into JcoDestinations and turns each destination element into a Properties object whose password
 * value is passed through StringEncrypter.decrypt before it is stored. getDestinationProperties
 * then serves lookups from the map and throws on unknown names. Change events are not supported,
 * so JCo gets no notice when reload changes entries.
 */
package com.garlera.it.pubsys.sap.ResourceAdapter;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.garlera.it.pubsys.sap.ResourceAdapter.jaxb.JcoDestinations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXB;

/**
 * Class with implementation of the DestinationDataProvider for PUBSYS ERP system
 *
 */
public class PubsysDestinationProvider implements DestinationDataProvider {

    /**
     * Keyed by destination name. A later element with the same name replaces the earlier entry,
     * and reload adds or replaces entries without removing names that are no longer in the file.
     */
    HashMap<String, Properties> propertiesForDestinationName = new HashMap<>();
    /**
     * With no leading slash, getResourceAsStream resolves this path beneath the directory of this
     * class's package.
     */
    final String resourcesPath = "resources/PubsysJcoDestinations.xml";
    /**
     * Resolved against the process working directory, so which file is found depends on where the
     * server was started.
     */
    final String configPath = "./config/PubsysJcoDestinations.xml";

    
    public PubsysDestinationProvider() {
        load();
    }

    @Override
    public Properties getDestinationProperties(String destinationName) {
        Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO,
                "PubsysDestinationProvider: getDestinationProperties: seeking {0}", destinationName);
        // Unknown names throw instead of returning null, so the failure carries the missing name
        // in its message.
        if (propertiesForDestinationName.containsKey(destinationName)) {
            Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO,
                    "PubsysDestinationProvider: getDestinationProperties: found {0}", destinationName);
            return propertiesForDestinationName.get(destinationName);
        } else {
            Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO,
                    "PubsysDestinationProvider: getDestinationProperties: did not find {0}", destinationName);
            throw new RuntimeException("JCo destination not found: " + destinationName);
        }
    }

    /**
     * The listener is discarded and supportsEvents returns false, so JCo is never told that
     * properties changed.
     */
    @Override
    public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
    }

    @Override
    public boolean supportsEvents() {
        return false;
    }

    /**
     * Runs the same load as the constructor into the existing map; see
     * propertiesForDestinationName for how old entries behave.
     */
    public final void reload() {
        load();
    }

    private void load() {
        InputStream xmlIn;
        Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO, "PubsysDestinationProvider: looking for ({0})", configPath);
        try {
            // exists is checked first, so FileNotFoundException arises only when the file cannot
            // be opened or disappears between the check and the open.
            File xmlFile = new File(configPath);
            if (xmlFile.exists()) {
                Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO, "PubsysDestinationProvider: found ({0})", configPath);
                xmlIn = new FileInputStream(xmlFile);
            } else {
                Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO, "PubsysDestinationProvider: ({0}) not found", configPath);
                xmlIn = null;
            }
        } catch (FileNotFoundException ex) {
            xmlIn = null;
            Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.SEVERE, "PubsysDestinationProvider: error opening(" + configPath + ")", ex);
        }
        // The bundled resource is the fallback whenever the external file is absent or could not
        // be opened.
        if (xmlIn == null) {
            Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO, "PubsysDestinationProvider: getResourceAsStream({0})", resourcesPath);
            xmlIn = PubsysDestinationProvider.class.getResourceAsStream(resourcesPath);
        }

        JcoDestinations jcoDests = null;
        // try-with-resources closes the stream after unmarshalling, whichever source it came from.
        try (InputStream in = xmlIn) {
            jcoDests = JAXB.unmarshal(in, JcoDestinations.class);
        } catch (IOException ex) {
            Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.SEVERE, null, ex);
        }
        Iterator<JcoDestinations.JcoDestinationData> destIter = jcoDests.getJcoDestinationData().iterator();
        while (destIter.hasNext()) {
            JcoDestinations.JcoDestinationData tempDestination = destIter.next();

            try {
                StringEncrypter encrypter = new StringEncrypter();
                String destName = tempDestination.getDestination();
                Properties properties = new Properties();

                Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO, "PubsysDestinationProvider: reading destination element {0}", destName);
                // Properties is a Hashtable and rejects null values, so each of these eight fields
                // must be present in every destination element.
                properties.setProperty("jco.client.lang", tempDestination.getLang());
                properties.setProperty("jco.destination.peak_limit", tempDestination.getPeakLimit());
                properties.setProperty("jco.client.client", tempDestination.getClient());
                properties.setProperty("jco.client.passwd", tempDestination.getPasswd());
                properties.setProperty("jco.client.user", tempDestination.getUser());
                properties.setProperty("jco.client.sysnr", tempDestination.getSysnr());
                properties.setProperty("jco.destination.pool_capacity", tempDestination.getPoolCapacity());
                properties.setProperty("jco.client.ashost", tempDestination.getAshost());
                xmlIn.close();
                // The value read from the XML goes through encrypter.decrypt and the result
                // replaces it, so the map holds only the decrypted form.
                String encryptedString = properties.getProperty("jco.client.passwd");
                String decryptedString = encrypter.decrypt(encryptedString);
                properties.setProperty("jco.client.passwd", decryptedString);

                // The put comes only after decryption and the close succeed. An element that fails
                // there is logged and skipped, leaving any earlier entry of that name in place,
                // and the loop goes on to the next element.
                propertiesForDestinationName.put(destName, properties);

                // The logged values include every property except the password.
                Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.FINE, "{0}\n{1}\n{2}\n{3}\n{4}\n{5}\n{6}\n{7}\n",
                        new Object[]{
                            destName, properties.getProperty("jco.client.lang"),
                            properties.getProperty("jco.destination.peak_limit"),
                            properties.getProperty("jco.client.client"),
                            properties.getProperty("jco.client.user"),
                            properties.getProperty("jco.client.sysnr"),
                            properties.getProperty("jco.destination.pool_capacity"),
                            properties.getProperty("jco.client.ashost")
                        });
            } catch (StringEncrypter.EncryptionException ex) {
                Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.SEVERE, null, ex);
            }
            Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO, "PubsysDestinationProvider: ready to read next destination element ");
        }
        Logger.getLogger(PubsysDestinationProvider.class.getName()).log(Level.INFO, "PubsysDestinationProvider: finished reading all destination elements ");
    }
}
