/*
 * Keeps an in-memory list of timer definitions with lookup by numeric id or htmlId, removal by id,
 * and check-flag helpers that mirror those on the timer bean. A public refreshed flag stays with
 * the list so callers can track whether it has been reloaded. The list and its elements are
 * shared, not copied: setDefinitions stores the caller's list and the getters return the stored
 * objects.
 */
package com.garlera.it.pubsys.eventgenerator;

import java.util.ArrayList;

public class PubSysTimerDefinitions {

    ArrayList<PubSysTimerDefinition> definitions = new ArrayList<PubSysTimerDefinition>();
    
    public boolean refreshed = false;

    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }
        
    public boolean add(PubSysTimerDefinition def) {
        return definitions.add(def);
    }

    /**
     * Stores the passed list itself, so later changes made by either side are seen by both.
     */
    public void setDefinitions(ArrayList<PubSysTimerDefinition> definitions) {
        this.definitions = definitions;
    }

    public int size() {
        return definitions.size();
    }
    
    public PubSysTimerDefinition getById(PubSysTimerDefinition def) {
        return getById(def.getId());
    }
    
    public PubSysTimerDefinition getById(int id) {
        PubSysTimerDefinition returnDef = null;
        
        // The loop does not stop at a match, so with duplicate ids the last one wins; null when
        // none match.
        for(PubSysTimerDefinition def : definitions) {
            if(def.getId() == id) {
                returnDef = def;
            }
        }
        
        return returnDef;
    }
    
    public PubSysTimerDefinition getByHtmlId(String id) {
        PubSysTimerDefinition returnDef = null;
        
        for(PubSysTimerDefinition def : definitions) {
            // Calls equals on each stored htmlId, so every definition needs a non-null htmlId; as
            // in getById, the last match wins.
            if(def.getHtmlId().equals(id)) {
                returnDef = def;
            }
        }
        
        return returnDef;
    }
    
    public void uncheckAll() {
        for(PubSysTimerDefinition def : definitions) {
            def.setChecked(false);
        }
    }
    
    public boolean isEmpty() {
        return definitions.isEmpty();
    }
    
    public <T> T[] toArray(T[] array) {
        return definitions.toArray(array);
    }
    
    public boolean removeById(PubSysTimerDefinition def) {
        return removeById(def.getId());
    }
    
    public boolean removeById(int id) {

        PubSysTimerDefinition foundDef = null;
        
        for(PubSysTimerDefinition def : definitions) {
            if(def.getId() == id) {
                foundDef = def;
            }
        }
        
        // When no id matched, remove gets null and returns false unless the list holds a null
        // entry; only the last matching definition is removed.
        return definitions.remove(foundDef);
    }
    
    public PubSysTimerDefinition get(int index) {
        return definitions.get(index);
    }
    
    public String listChecked() {
        String outString = "";
        
        for(PubSysTimerDefinition def : definitions) {
            if(def.isChecked()) {
                outString += def.toString() + "<BR>";
            }
        }
        
        return outString;
    }
    
    public String listAll() {
        String outString = "";
        
        for(PubSysTimerDefinition def : definitions) {
            outString += def.toString() + "<BR>";
        }
        
        return outString;
    }
}
