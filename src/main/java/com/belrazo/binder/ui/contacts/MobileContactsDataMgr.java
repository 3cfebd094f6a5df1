/*
 * Keeps one process-wide, in-memory cache of local contacts, keyed by string and wrapped as
 * ContactInfo, plus a loaded flag that setLoaded sets and clear resets to false. Each read and
 * write of the map locks on the map itself. getAllContacts returns a snapshot list, so callers can
 * iterate it without holding the lock.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import util.StringUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileContactsDataMgr {
    private static volatile MobileContactsDataMgr instance;
    private boolean loaded;
    /**
     * Insertion-ordered, so getAllContacts lists contacts in the order they were first put.
     */
    private Map<String, ContactInfo<LocalContact>> contacts = new LinkedHashMap<>();

    public static MobileContactsDataMgr getInstance() {
        if(instance == null) {
            synchronized (MobileContactsDataMgr.class) {
                if(instance == null) {
                    instance = new MobileContactsDataMgr();
                }
            }
        }

        return instance;
    }

    public MobileContactsDataMgr() {

    }

    public void clear() {
        synchronized (contacts) {
            contacts.clear();
        }
        loaded = false;
    }

    public List<ContactInfo<LocalContact>> getAllContacts() {
        synchronized (contacts) {
            return new ArrayList<>(contacts.values());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The first entry for a key wins: later puts with the same key are ignored, and null or empty
     * keys are dropped before the lock is taken.
     */
    public void put(String key, LocalContact localContact) {
        if(StringUtils2.isEmpty(key)) {
            return;
        }
        synchronized (contacts) {
            if(!contacts.containsKey(key)) {
                contacts.put(key, ContactInfo.wrap(localContact));
            }
        }
    }

    public void remove(String key) {
        synchronized (contacts) {
            contacts.remove(key);
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
