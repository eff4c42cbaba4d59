/*
 * Immutable holder for the three strings that identify one system log collection: collection,
 * session and language. Every value is required, so passing null to the constructor throws a
 * NullPointerException at once, not later inside a step or the environment generator that receives
 * this context.
 */
package com.seldevel.ecx.log.collect.system;

import com.seldevel.ecx.log.collect.context.AbstractContext;

import java.util.Objects;

public class SystemContext extends AbstractContext {

    private final String collectionId;
    private final String sessionId;
    private final String language;

    /**
     * All three checks run before the object exists, so getters can never return null.
     */
    public SystemContext(String collectionId, String sessionId, String language) {
        this.collectionId = Objects.requireNonNull(collectionId);
        this.sessionId = Objects.requireNonNull(sessionId);
        this.language = Objects.requireNonNull(language);
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLanguage() {
        return language;
    }
}
