/*
 * Manages calendar timers in the container's timer service, each carrying a PubSysTimerDefinition
 * as its info, so the timer service itself is where the definitions are stored. setTimer replaces
 * any timer with the same definition id by a new persistent calendar timer. The lookup, check,
 * list and cancel methods each scan getTimers() and cast every info back to a definition. When a
 * timer fires, timeout passes the definition's connection factory name, queue name and command
 * text to the injected sender, which puts the command on a JMS queue.
 */
package com.garlera.it.pubsys.eventgenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

@Stateless
public class PubSysTimerBean implements PubSysTimerBeanLocal {
    /**
     * Injected sender that timeout uses to deliver the command message of each fired definition.
     */
    @EJB PubSysTimerEventSenderLocal timerEventSender;
    @Resource TimerService timerService;

    @Override
    public void setTimer(PubSysTimerDefinition timerDef) {
        // Only one timer per definition id is kept: a matching timer is cancelled before the
        // replacement is created, so calling setTimer again with a changed schedule reschedules
        // instead of adding a second timer.
        Timer existingTimer = getTimer(timerDef);

        if(existingTimer != null) {
            existingTimer.cancel();
        }

        // The definition becomes the timer's info, which the other methods cast back to
        // PubSysTimerDefinition; true makes the timer persistent.
        TimerConfig tconf = new TimerConfig(timerDef, true);
        timerService.createCalendarTimer(timerDef.getSchedule(), tconf);      
    }

    private Timer getTimer(PubSysTimerDefinition timerDef) {
        return getTimer(timerDef.getId());
    }

    private Timer getTimer(int targetId) {
        Timer returnTimer = null;

        Collection<Timer> timers = timerService.getTimers();
        if(timers != null && !timers.isEmpty()) {

            Iterator<Timer> timeIter = timers.iterator();
            // Stops at the first timer whose info id matches, so with duplicate ids the first one
            // the service returns wins; null when nothing matches or there are no timers.
            while(timeIter.hasNext() && returnTimer == null) {  
                Timer curTmr = timeIter.next();
                int curId = ((PubSysTimerDefinition) curTmr.getInfo()).getId();

                if(curId == targetId) {
                    returnTimer = curTmr;
                }
            }
        }

        return returnTimer;
    }

    @Override
    public void checkTimer(String htmlId) {
        Collection<Timer> timers = timerService.getTimers();
        for(Timer tmr : timers) {
            // Marks every timer whose definition has this htmlId, not just the first.
            if(((PubSysTimerDefinition) tmr.getInfo()).getHtmlId().equals(htmlId)) {
                ((PubSysTimerDefinition) tmr.getInfo()).setChecked(true);
            }
        }
    }

    @Override
    public void uncheckAll() {
        Collection<Timer> timers = timerService.getTimers();
        for(Timer tmr : timers) {
            ((PubSysTimerDefinition) tmr.getInfo()).setChecked(false);
        }
    }

    @Override
    public ArrayList<PubSysTimerDefinition> getTimerDefinitions() {
        ArrayList<PubSysTimerDefinition> returnDefs = new ArrayList<PubSysTimerDefinition>();

        Collection<Timer> timers = timerService.getTimers();
        for(Timer tmr : timers) {
            returnDefs.add((PubSysTimerDefinition) tmr.getInfo());
        }

        return returnDefs;
    }

    @Override
    public void cancelAll() {
        Collection<Timer> timers = timerService.getTimers();
        for(Timer tmr : timers) {
            tmr.cancel();
        }
    }

    @Override
    public void cancelTimer(PubSysTimerDefinition def) {
        cancelTimer(def.getId());
    }

    @Override
    public void cancelTimer(int id) {
        Timer tmr = getTimer(id);
        if(tmr != null) {
            tmr.cancel();
        }
    }
    
    /**
     * Returns one more than the largest id in use, or 1 when there are no timers; for example ids
     * 2 and 5 give 6, and gaps left by cancelled timers are not reused.
     */
    private int getNextPubSysTimerDefinitionId() {
        int newId = 0;

        Collection<Timer> timers = timerService.getTimers();
        if(timers != null && !timers.isEmpty()) {
            for(Timer tmr : timers) { 
                int curId = ((PubSysTimerDefinition) tmr.getInfo()).getId();

                if(curId >= newId) { newId = curId + 1; }
            }
        }   else {
            newId = 1;
        }

        return newId;
    }
    
    @Override
    public PubSysTimerDefinition getNewPubSysTimerDefinition() {
        return new PubSysTimerDefinition(getNextPubSysTimerDefinitionId());
    }

    @Override
    public boolean exists(PubSysTimerDefinition timerDef) {
        Collection<Timer> timers = timerService.getTimers();
        
        boolean found = false;
        // Scans every timer without stopping early; true if any definition shares the given id.
        for(Timer tmr : timers) {
            if(((PubSysTimerDefinition) tmr.getInfo()).getId() == timerDef.getId()) {
                found = true;
            }
        }
        
        return found;
    }

    @Override
    public String listAll() {
        // Each entry is followed by an HTML line break, so the result is meant for a web page; an
        // empty string when there are no timers.
        String outString = "";

        Collection<Timer> timers = timerService.getTimers();
        for(Timer tmr : timers)  {
            outString += ((PubSysTimerDefinition) tmr.getInfo()).toString() + "<BR>";
        }

        return outString;
    }

    @Override
    public String listChecked() {
        String outString = "";

        Collection<Timer> timers = timerService.getTimers();
        for(Timer tmr : timers) {
            if(((PubSysTimerDefinition) tmr.getInfo()).isChecked()) {
                outString += ((PubSysTimerDefinition) tmr.getInfo()).toString() + "<BR>";
            }
        }

        return outString;
    }
    
    @Timeout
    public void timeout(Timer timer) {
        // Each firing is logged with the current time before sending; naming and JMS failures are
        // caught inside the sender, not here.
        System.out.println("TimerBean: " + new Date() + ((PubSysTimerDefinition) timer.getInfo()).toString());
        timerEventSender.sendMessage(((PubSysTimerDefinition) timer.getInfo()).getConnectionFactoryJndiName(), 
                ((PubSysTimerDefinition) timer.getInfo()).getQueueJndiName(),
                ((PubSysTimerDefinition) timer.getInfo()).getCommandMessage());
    }
}
