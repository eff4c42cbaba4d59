/*
 * Keeps a recovery job's database groups in the job session under a fixed key, indexed by each
 * group's URI. Callers obtain it through get, then add groups and look them up by URI or by group
 * id. The map goes through Util.removeDots after execution and through Util.addDots on resume.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupContext implements RecoveryContextPersistentObject {
    public static String KEY = "APPLICATION_RECOVERY_GROUPS"; // NOSONAR

    @JsonProperty
    private Map<String, Group> groups = new HashMap<>();

    /* Public methods */
    public String getKey() {
        return KEY;
    }

    public void afterExecution(JobsessionContext jc) {
        groups = Util.removeDots(groups);
    }

    public void resumeExecution(JobsessionContext jc) {
        groups = Util.addDots(groups);
    }

    public static GroupContext get(JobsessionContext jc) {
        // When nothing is stored yet, an empty context is created and stored through set before it
        // is returned.
        GroupContext context = RecoveryContextUtil.get(jc, false, GroupContext.class);
        if (context == null) {
            context = new GroupContext();
            set(jc, context);
        }
        return context;
    }

    public static void set(JobsessionContext jc, GroupContext context) {
        RecoveryContextUtil.set(jc, context);
    }

    /**
     * A group whose URI is already present replaces the earlier entry.
     */
    public Group addGroup(Group group) {
        groups.put(group.getUri(), group);
        return group;
    }

    public Group getGroup(String uri) {
        return groups.get(uri);
    }

    public Collection<Group> getGroups() {
        return groups.values();
    }

    public Group getGroupById(String id) {
        for (Group group : groups.values()) {
            // Linear scan with a case-insensitive match; returns the first hit in HashMap
            // iteration order, or null when none matches.
            if (group.getGroupId().equalsIgnoreCase(id)) {
                return group;
            }
        }
        return null;
    }
}
