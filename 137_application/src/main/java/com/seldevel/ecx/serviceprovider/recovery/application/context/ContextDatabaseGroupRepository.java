/*
 * Keeps DatabaseGroups in memory, keyed by id, while a job runs, and persists them under KEY
 * between runs. afterExecution turns the live map into ContextDatabaseGroup snapshots held in the
 * serialized context field, then drops the live map. resumeExecution rebuilds it from context.
 * Calls must follow that order: after afterExecution and before resumeExecution, the live map is
 * null and any add or get call throws NullPointerException.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroup;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroupRepository;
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
public class ContextDatabaseGroupRepository implements RecoveryContextPersistentObject,
        ContextMapRepository<ContextDatabaseGroup, DatabaseGroup>, DatabaseGroupRepository {

    public static String KEY = "APPLICATION_RECOVERY_DATABASESGROUP2";

    @JsonProperty
    private Map<String, ContextDatabaseGroup> context;

    /**
     * Excluded from JSON, so only the snapshot map in context is written to the stored state.
     */
    @JsonIgnore
    private Map<String, DatabaseGroup> databaseGroups = new HashMap<>();

    public String getKey() {return KEY;}

    public void afterExecution(JobsessionContext jc) {
        // The snapshot is taken before the live map is cleared, because getContextMap reads
        // databaseGroups.
        context = getContextMap();
        databaseGroups = null;
    }

    public void resumeExecution(JobsessionContext jc) {
        databaseGroups = getObjectMap(context);
    }

    public Map<String, DatabaseGroup> getObjectMap(Map<String, ContextDatabaseGroup> contextMap) {
        return ContextUtil.getObjectMap(contextMap);
    }

    public Map<String, ContextDatabaseGroup> getContextMap() {
        return ContextUtil.getContextMap(databaseGroups, ContextDatabaseGroup.class);
    }

    @Override
    public DatabaseGroup addDatabaseGroup(DatabaseGroup databaseGroup) {
        // A group whose id is already present replaces the earlier entry.
        databaseGroups.put(databaseGroup.getId(), databaseGroup);
        return databaseGroup;
    }

    @Override
    public DatabaseGroup getDatabaseGroup(String id) {
        return databaseGroups.get(id);
    }

    @Override
    public Collection<DatabaseGroup> getDatabaseGroups() {
        // Returns the HashMap's values view, in no set order, which reflects later additions to
        // the live map.
        return databaseGroups.values();
    }
}
