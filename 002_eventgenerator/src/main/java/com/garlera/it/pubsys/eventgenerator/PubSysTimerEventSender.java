/*
 * Sends one text message to a JMS queue, looking up the connection factory and the queue by JNDI
 * name on each call. A connection is opened for each message and closed by the try-with-resources
 * block. Naming failures are logged as severe, and JMS failures are printed with this instance's
 * random id.
 */
package com.garlera.it.pubsys.eventgenerator;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

@Stateless
public class PubSysTimerEventSender implements PubSysTimerEventSenderLocal{

    private ConnectionFactory connectionFactory;
    private Queue jmsQueue;
    /**
     * Random number from 0 to 9999, set once per bean instance and used only to tell instances
     * apart in printed JMS errors.
     */
    private int id = (int)(Math.random() * 10000);
    
    @Override
    public void sendMessage(String factoryName, String queueName, String text) {
        
        try {
            InitialContext ctx = new InitialContext();
            connectionFactory = (ConnectionFactory) ctx.lookup(factoryName);
            jmsQueue = (Queue)ctx.lookup(queueName);

            //  Create and send the JMS Message
            try (Connection connection = connectionFactory.createConnection()) {
                // Non-transacted session with automatic acknowledgement, so the send takes effect
                // without a commit.
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);   
                MessageProducer producer = session.createProducer(jmsQueue);
                TextMessage message = session.createTextMessage(text);
                producer.send(message);
                producer.close();
                session.close();
            }
        } catch (NamingException ex) {
            Logger.getLogger(PubSysTimerEventSender.class.getName()).log(Level.SEVERE, null, ex);
        } catch(JMSException ex) {
            System.out.println(id + ": " + ex.getMessage());
        }
    }
    
}
