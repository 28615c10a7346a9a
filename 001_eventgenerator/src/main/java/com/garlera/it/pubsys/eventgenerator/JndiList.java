/*
 * Builds HTML option lists from the JNDI naming tree so a page can offer bound names as choices.
 * Each public getter looks up a root context and walks it recursively, keeping bindings that pass
 * a keyword filter and concatenating one OPTION per binding. The JMS getters wrap their options in
 * SELECT elements named after form fields. The two current-name fields, set beforehand through
 * their setters, decide which option is marked selected.
 */
package com.garlera.it.pubsys.eventgenerator;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

@Stateless
public class JndiList implements Serializable {

    private String jndiAll;
    private String jndiJmsQueues;
    private String jndiJmsFactories;
    private String jndiJdbc;
    private String jndiPubSys;
    private String currConnectionFactoryJndiName;
    private String currQueueJndiName;

    /**
     * Refreshes every cached listing at once, with five separate lookups and tree walks.
     */
    private void init() {
        // An empty root looks up the initial context itself, so with an empty prefix each option
        // text starts with a slash, for example "/jms".
        jndiAll =  listContext("", "");
        jndiJmsFactories = "<SELECT name=\"connectionFactoryJndiName\">" + listContext("jms", "factory") + "</SELECT>";
        jndiJmsQueues =    "<SELECT name=\"queueJndiName\">"             + listContext("jms", "queue") + "</SELECT>";
        jndiJdbc =         listContext("jdbc", "");
        jndiPubSys =       listContext("PubSys", "");
    }

    /**
     * If the lookup fails, the error is logged and an empty string is returned, so the page shows
     * no options.
     */
    public String listContext(String root, String keyword) {
        String outputString = "";

        Context ctx;
        try {
            InitialContext initialContext = new InitialContext();
            ctx = (Context) initialContext.lookup(root);
            outputString = listContext(ctx, root, keyword);
        } catch (NamingException ex) {
            Logger.getLogger(JndiList.class.getName()).log(Level.SEVERE, null, ex);
        }

        return outputString;
    }

    public String listContext(Context ctx, String prefix, String keyword) {
        String outputString = "";

        try {
            NamingEnumeration<Binding> list = ctx.listBindings("");
            while(list.hasMore()) {
                Binding item = list.next();
                String name = item.getName();
                String optionSelected="";

                //Only show items that contain the keyword
                if(keyword != null && keyword.length() >= 1 && !name.toLowerCase().contains(keyword.toLowerCase())) continue;

                // The keyword filter above runs before the recursion below, so a subcontext whose
                // own name lacks the keyword is skipped with everything under it: for keyword
                // "factory", "jms/factories/cf1" is listed but a factory under "jms/other" is not.
                String optionText = prefix + "/" + name;
                // Selection compares full paths case-insensitively, and only for the keywords
                // factory and queue; with prefix "jms" and binding "CF1", a current factory name
                // of "JMS/cf1" selects it.
                if((keyword.toLowerCase().equals("factory") && currConnectionFactoryJndiName != null && optionText.toLowerCase().equals(currConnectionFactoryJndiName.toLowerCase())) ||
                        (keyword.toLowerCase().equals("queue") && currQueueJndiName != null && optionText.toLowerCase().equals(currQueueJndiName.toLowerCase()))) {
                    optionSelected="selected";
                } else {
                    optionSelected="";
                }

                //print out the binding
                outputString += "<OPTION " + optionSelected + " value=\"" + optionText + "\">"
                + optionText + "</OPTION>";

                // The recursive result is appended right after its parent's option.
                Object o = item.getObject();
                //if this node is a subcontext, list it's contents
                if (o instanceof Context) {
                    outputString += listContext( (Context) o, prefix + "/" + name, keyword);
                }

            } //end While loop
        } catch (NamingException ex) {
            // A failure partway through still returns the options already built at this level.
            Logger.getLogger(JndiList.class.getName()).log(Level.WARNING, "JNDI failure: ", ex);
        }

        return outputString;
    }        // end listContext()

    /**
     * @return the jndiAll
     */
    public String getJndiAll() {
        init();
        return jndiAll;
    }

    /**
     * @return the jndiJmsFactories
     */
    public String getJndiJmsFactories() {
        // Built fresh on each call rather than from the cached field, as are the queue, JDBC and
        // PubSys listings.
        return "<SELECT name=\"connectionFactoryJndiName\">" + listContext("jms", "factory") + "</SELECT>";
    }

    /**
     * @return the jndiJmsQueues
     */
    public String getJndiJmsQueues() {
        return "<SELECT name=\"queueJndiName\">" + listContext("jms", "queue") + "</SELECT>";
    }

    /**
     * @return the jndiJdbc
     */
    public String getJndiJdbc() {
        return listContext("jdbc", "");
    }

    /**
     * @return the jndiPubSys
     */
    public String getJndiPubSys() {
        return listContext("PubSys", "");
    }

    /**
     * @return the currConnectionFactoryJndiName
     */
    public String getCurrConnectionFactoryJndiName() {
        return currConnectionFactoryJndiName;
    }

    /**
     * @param currConnectionFactoryJndiName the currConnectionFactoryJndiName to set
     */
    public void setCurrConnectionFactoryJndiName(String currConnectionFactoryJndiName) {
        this.currConnectionFactoryJndiName = currConnectionFactoryJndiName;
    }

    /**
     * @return the currQueueJndiName
     */
    public String getCurrQueueJndiName() {
        return currQueueJndiName;
    }

    /**
     * @param currQueueJndiName the currQueueJndiName to set
     */
    public void setCurrQueueJndiName(String currQueueJndiName) {
        this.currQueueJndiName = currQueueJndiName;
    }
}
