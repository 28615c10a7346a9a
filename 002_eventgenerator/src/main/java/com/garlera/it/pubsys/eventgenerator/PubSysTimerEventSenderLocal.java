/*
 * Local view through which the timer bean sends command text to a named JMS queue.
 */
package com.garlera.it.pubsys.eventgenerator;

import javax.ejb.Local;

@Local
public interface PubSysTimerEventSenderLocal {
    public void sendMessage(String factoryName, String queueName, String text);
}
