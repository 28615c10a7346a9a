/*
 * Holds a timer's id, a list-page checkbox flag, its calendar schedule, and the JMS names and
 * message it sends. The seven calendar properties read and write the one ScheduleExpression field,
 * so bean-style edits change the same object that getSchedule returns. toString produces the
 * "Timer n: ..." text that the integration tests look for on the list page and in the server log.
 */
package com.garlera.it.pubsys.eventgenerator;

import java.io.Serializable;

import javax.ejb.ScheduleExpression;

/**
 * One timer's definition: its calendar schedule and the command message it sends to a queue. It is
 * the info of its persistent timer, so it must stay Serializable.
 */
public class PubSysTimerDefinition implements Serializable {

    /**
     * Kept fixed so that stored serialized forms stay readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private final int id;
    /**
     * Checkbox state only; toString leaves it out.
     */
    private boolean checked = false;
    /**
     * A new ScheduleExpression defaults second, minute and hour to 0 and the other fields to *. An
     * unedited definition therefore means midnight every day.
     */
    private final ScheduleExpression schedule = new ScheduleExpression();
    private String connectionFactoryJndiName;
    private String queueJndiName;
    private String commandMessage;

    public PubSysTimerDefinition(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The request parameter name of this definition's checkbox on the list page.
     */
    public String getHtmlId() {
        // Id 12 gives TIMER12, the parameter name carried by CANCEL_TIMER and EDIT_DEF requests.
        return "TIMER" + id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The schedule the calendar timer is created with. The properties below edit it.
     */
    public ScheduleExpression getSchedule() {
        return schedule;
    }

    public String getSecond() {
        return schedule.getSecond();
    }

    public void setSecond(String second) {
        // The builder method returns the same expression, so its result can be ignored.
        schedule.second(second);
    }

    public String getMinute() {
        return schedule.getMinute();
    }

    public void setMinute(String minute) {
        schedule.minute(minute);
    }

    public String getHour() {
        return schedule.getHour();
    }

    public void setHour(String hour) {
        schedule.hour(hour);
    }

    public String getDayOfMonth() {
        return schedule.getDayOfMonth();
    }

    public void setDayOfMonth(String dayOfMonth) {
        schedule.dayOfMonth(dayOfMonth);
    }

    public String getMonth() {
        return schedule.getMonth();
    }

    public void setMonth(String month) {
        schedule.month(month);
    }

    public String getDayOfWeek() {
        return schedule.getDayOfWeek();
    }

    public void setDayOfWeek(String dayOfWeek) {
        schedule.dayOfWeek(dayOfWeek);
    }

    public String getYear() {
        return schedule.getYear();
    }

    public void setYear(String year) {
        schedule.year(year);
    }

    public String getConnectionFactoryJndiName() {
        return connectionFactoryJndiName;
    }

    public void setConnectionFactoryJndiName(String connectionFactoryJndiName) {
        this.connectionFactoryJndiName = connectionFactoryJndiName;
    }

    public String getQueueJndiName() {
        return queueJndiName;
    }

    public void setQueueJndiName(String queueJndiName) {
        this.queueJndiName = queueJndiName;
    }

    public String getCommandMessage() {
        return commandMessage;
    }

    public void setCommandMessage(String commandMessage) {
        this.commandMessage = commandMessage;
    }

    @Override
    public String toString() {
        // The integration tests match this format verbatim, e.g. "Timer 5: second=30 minute=* ...
        // year=2098, factory=..., queue=..., message=abc". Unset names print as null.
        return "Timer " + id + ": second=" + getSecond() + " minute=" + getMinute() + " hour=" + getHour()
                + " dayOfMonth=" + getDayOfMonth() + " month=" + getMonth() + " dayOfWeek=" + getDayOfWeek()
                + " year=" + getYear() + ", factory=" + connectionFactoryJndiName + ", queue=" + queueJndiName
                + ", message=" + commandMessage;
    }
}
