/*
 * Keeps Database objects in memory, keyed by URI, during a job, and persists them under KEY as
 * ContextDatabase snapshots. afterExecution writes the snapshot map into context and nulls the
 * live map. resumeExecution rebuilds the live map from that snapshot map. Between those two calls,
 * every lookup, add or remove would throw NullPointerException. Lookups go by URI directly, or by
 * source id through a scan of all entries.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextDatabaseRepository implements RecoveryContextPersistentObject,
    ContextMapRepository<ContextDatabase, Database>, DatabaseRepository {

    public static String KEY = "APPLICATION_RECOVERY_DATABASES2";

    @JsonProperty
    private Map<String, ContextDatabase> context;

    /**
     * Not serialized. The persisted form is the context map of ContextDatabase snapshots.
     */
    @JsonIgnore
    private Map<String, Database> databases = new HashMap<>();

    public String getKey() {return KEY;}

    public void afterExecution(JobsessionContext jc) {
        // Computed before the live map is nulled, since getContextMap reads databases.
        context = getContextMap();
        databases = null;
    }

    public void resumeExecution(JobsessionContext jc) {
        databases = getObjectMap(context);
    }

    public Map<String, Database> getObjectMap(Map<String, ContextDatabase> contextMap) {
        return ContextUtil.getObjectMap(contextMap);
    }

    public Map<String, ContextDatabase> getContextMap() {
        return ContextUtil.getContextMap(databases, ContextDatabase.class);
    }

    @Override
    public Database addDatabase(Database database) {
        // Keyed by getUri, so a second database with the same URI replaces the first.
        databases.put(database.getUri(), database);
        return database;
    }

    @Override
    public Database getDatabase(String databaseUri) {
        return databases.get(databaseUri);
    }

    @Override
    public Collection<Database> getDatabases() {
        return databases.values();
    }

    @Override
    public Database getDatabaseById(String id) {
        // Linear scan over all databases, returning the first whose sourceId equals id, or null.
        // If several share a source id, the HashMap iteration order decides which one is returned.
        // A null id throws because equals is called on it.
        for (Database database : databases.values()) {
            if (id.equals(database.getSourceId()))
                return database;
        }

        return null;
    }

    @Override
    public void removeDatabase(String databaseUri) {
        // Removing a URI that is not present leaves the map unchanged.
        databases.remove(databaseUri);
    }
}
