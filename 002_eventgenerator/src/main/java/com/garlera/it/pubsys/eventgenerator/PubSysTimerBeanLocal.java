/*
 * Local business view of the timer bean, used to create, check, cancel and list scheduled
 * definitions; ids from getNewPubSysTimerDefinition identify timers in setTimer, exists and
 * cancelTimer.
 */
package com.garlera.it.pubsys.eventgenerator;

import java.util.ArrayList;

import javax.ejb.Local;

@Local
public interface PubSysTimerBeanLocal {

    public void setTimer(PubSysTimerDefinition timerDef);
    public PubSysTimerDefinition getNewPubSysTimerDefinition();
    public void uncheckAll();
    public void checkTimer(String htmlId);
    public void cancelAll();
    public void cancelTimer(PubSysTimerDefinition def);
    public void cancelTimer(int id);
    public boolean exists(PubSysTimerDefinition timerDef);
    
    public String listChecked();
    public String listAll();
    public ArrayList<PubSysTimerDefinition> getTimerDefinitions();
}
