/*
 * Stores a DatabaseGroup's id, name, primary instance and secondary instance ids in JSON-annotated
 * fields, so the group can be saved into the job context. The group is rebuilt through toObject,
 * which passes the id to the constructor and sets the rest.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroup;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public class ContextDatabaseGroup implements ContextObject<DatabaseGroup> {

    @JsonProperty
    private String groupId;

    @JsonProperty
    private String name;

    @JsonProperty
    private String primaryInstanceId;

    @JsonProperty
    private Set<String> secondaryInstanceIds;

    @Override
    public void fromObject(DatabaseGroup object) {
        // groupId is read from getId and passed back as the constructor argument in toObject. That
        // argument becomes the key that the group repository files it under.
        groupId = object.getId();
        name = object.getName();
        primaryInstanceId = object.getPrimaryInstanceId();
        secondaryInstanceIds = object.getSecondaryInstanceIds();
    }

    @Override
    public DatabaseGroup toObject() {
        DatabaseGroup databaseGroup = new DatabaseGroup(groupId);
        databaseGroup.setName(name);
        databaseGroup.setPrimaryInstanceId(primaryInstanceId);
        databaseGroup.setSecondaryInstanceIds(secondaryInstanceIds);

        return databaseGroup;
    }
}
