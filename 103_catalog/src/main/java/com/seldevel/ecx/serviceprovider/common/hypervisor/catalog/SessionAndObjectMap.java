/*
 * Groups object ids by session id, each session holding a set, so a repeated pair is stored once;
 * a session appears only after its first put.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SessionAndObjectMap {
    private Map<String, Set<String>> map;

    public SessionAndObjectMap() {
        this.map = new HashMap<String, Set<String>>();
    }

    public void put(String sessionId, String objectId) {
        Set<String> session = this.map.get(sessionId);
        if (session == null) {
            session = new HashSet<String>();
            this.map.put(sessionId, session);
        }
        session.add(objectId);
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set<String> getSessionIds() {
        return this.map.keySet();
    }

    /**
     * Builds a new set that unions the objects of every session.
     */
    public Set<String> getObjectIds() {
        Set<String> ids = new HashSet<String>();
        Collection<Set<String>> values = this.map.values();
        for (Set<String> value: values) {
            ids.addAll(value);
        }

        return ids;
    }

    /**
     * Returns null for an unknown session; otherwise returns the stored set itself.
     */
    public Set<String> getObjectIdsBySession(String sessionId) {
        return this.map.get(sessionId);
    }

    public boolean contains(String sessionId, String objectId) {
        Set<String> session = this.map.get(sessionId);
        if (session == null) {
            return false;
        }

        return session.contains(objectId);
    }
}
