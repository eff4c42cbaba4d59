package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import java.util.Set;

/**
 * Database group (such as an availability group) in a recovery job: its id, name and the ids of
 * its primary and secondary instances.
 */
public class DatabaseGroup {
    private final String id;
    private String name;
    private String primaryInstanceId;
    private Set<String> secondaryInstanceIds;

    public DatabaseGroup(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrimaryInstanceId() {
        return primaryInstanceId;
    }

    public void setPrimaryInstanceId(String primaryInstanceId) {
        this.primaryInstanceId = primaryInstanceId;
    }

    public Set<String> getSecondaryInstanceIds() {
        return secondaryInstanceIds;
    }

    public void setSecondaryInstanceIds(Set<String> secondaryInstanceIds) {
        this.secondaryInstanceIds = secondaryInstanceIds;
    }
}
