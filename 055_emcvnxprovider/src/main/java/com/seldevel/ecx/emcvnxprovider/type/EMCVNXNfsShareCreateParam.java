/*
 * Collects share settings that Jackson writes out as JSON, with NON_NULL leaving out anything not
 * set. Compared with EMCVNXNfsShare it has no id, type or filesystem, and its host lists hold
 * ObjectReferenceWithId items instead of MiniHost. defaultAccess is stored as the enum but written
 * out as its ordinal number through getDefaultAccess.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EMCVNXNfsShareCreateParam {

    private ObjectReferenceWithId snap;
    private String path;
    private String name;
    private String description;
    private Boolean isReadOnly;
    /**
     * Kept as the enum so callers set it with a typed constant; only the getter turns it into a
     * number for output.
     */
    private EMCVNXGlobalEnum.NFSShareDefaultAccessEnum defaultAccess;
    /**
     * Host lists are written as given. A null list is omitted, while an empty list is still sent
     * as an empty JSON array, because NON_NULL drops only nulls.
     */
    private List<ObjectReferenceWithId> noAccessHosts;
    private List<ObjectReferenceWithId> readOnlyHosts;
    private List<ObjectReferenceWithId> readWriteHosts;
    private List<ObjectReferenceWithId> rootAccessHosts;

    public ObjectReferenceWithId getSnap() {
        return snap;
    }

    public void setSnap(ObjectReferenceWithId snap) {
        this.snap = snap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(Boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * Jackson serializes from this getter, so the JSON gets the constant's ordinal, not its name:
     * the first declared constant becomes 0, the second becomes 1, and so on. A null enum returns
     * null, which NON_NULL then drops. Reordering the constants in NFSShareDefaultAccessEnum
     * changes the numbers written.
     */
    public Integer getDefaultAccess() {
        if (defaultAccess == null) {
            return null;
        }
        return defaultAccess.ordinal();
    }

    /**
     * Takes the enum while the getter returns Integer, so this property's write type and read type
     * differ.
     */
    public void setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum defaultAccess) {
        this.defaultAccess = defaultAccess;
    }

    public List<ObjectReferenceWithId> getNoAccessHosts() {
        return noAccessHosts;
    }

    public void setNoAccessHosts(List<ObjectReferenceWithId> noAccessHosts) {
        this.noAccessHosts = noAccessHosts;
    }

    public List<ObjectReferenceWithId> getReadOnlyHosts() {
        return readOnlyHosts;
    }

    public void setReadOnlyHosts(List<ObjectReferenceWithId> readOnlyHosts) {
        this.readOnlyHosts = readOnlyHosts;
    }

    public List<ObjectReferenceWithId> getReadWriteHosts() {
        return readWriteHosts;
    }

    public void setReadWriteHosts(List<ObjectReferenceWithId> readWriteHosts) {
        this.readWriteHosts = readWriteHosts;
    }

    public List<ObjectReferenceWithId> getRootAccessHosts() {
        return rootAccessHosts;
    }

    public void setRootAccessHosts(List<ObjectReferenceWithId> rootAccessHosts) {
        this.rootAccessHosts = rootAccessHosts;
    }

}
