/*
 * Represents one database group in REST responses. The group's own properties are flattened into
 * the JSON through @JsonUnwrapped, and the fixed resource type, RBAC path, metadata path and
 * storage profile names sit beside them. DatabaseGroupResourceAssembler sets the fields, and the
 * convenience getters at the end read straight through to the wrapped group.
 */
package com.seldevel.ecx.api.application.resource.dbgroup;

import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(
        classes = {DatabaseGroupInfo.class, DTOProviderBaseIgnoreMixin.class,
        DatabaseGroupInfo.DbGroupListener.class, DTOProviderBaseIgnoreMixin.class})
public class DatabaseGroupResource extends BaseResourceSupport {
    @JsonUnwrapped
    DatabaseGroupInfo dbGroup;

    // Constant "databasegroup", the same for every instance, and it has no setter.
    private final String resourceType = "databasegroup";
    private String rbacPath;
    private String metadataPath;

    // from metadata
    private List<String> storageProfiles;

    public DatabaseGroupInfo getDbGroup() {
        return dbGroup;
    }

    public void setDbGroup(DatabaseGroupInfo dbGroup) {
        this.dbGroup = dbGroup;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public List<String> getStorageProfiles() {
        return storageProfiles;
    }

    public void setStorageProfiles(List<String> storageProfiles) {
        this.storageProfiles = storageProfiles;
    }

    // Reads through to the wrapped group, so it throws NullPointerException unless setDbGroup has
    // been given a non-null group. The same holds for getSecondaryInstancePks.
    public String getPrimaryInstancePk() {
        return this.dbGroup.getPrimaryInstancePk();
    }

    public List<String> getSecondaryInstancePks() {
        return this.dbGroup.getSecondaryInstancePks();
    }
}
