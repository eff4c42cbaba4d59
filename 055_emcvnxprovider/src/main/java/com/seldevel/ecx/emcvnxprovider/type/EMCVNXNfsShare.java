/*
 * Holds one NFS share as read from JSON, with Jackson binding each property through the setters
 * and getters below. Three properties use JSON keys that differ from their Java names: id, type
 * and creationTime. Unknown keys are ignored on input and null fields are dropped on output, so a
 * partly filled share serializes only what was set. The four MiniHost lists sit beside
 * defaultAccess and, like every other field, are plain storage with no logic linking them.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXNfsShare extends DTOProviderBase {

    /**
     * The JSON key id maps to shareId, so code and JSON use different names. getShareId and
     * setShareId still bind to id through this annotation.
     */
    @JsonProperty("id")
    private String shareId;

    /**
     * Read from the type key. With Jackson's default enum handling, a name such as Nfs_Share
     * matches the constant directly.
     */
    @JsonProperty("type")
    private NFSTypeEnum shareType;

    private EMCVNXHealth health;

    private ObjectReferenceWithId filesystem;

    private ObjectReferenceWithId snap;

    private String name;

    private String path;

    private String description;

    /**
     * Boxed, so a missing value stays null and NON_NULL then leaves it out on output. The
     * getIsReadOnly accessor gives the Jackson property the name isReadOnly.
     */
    private Boolean isReadOnly;

    /**
     * Both timestamps stay strings exactly as received, so no date parsing or time-zone handling
     * happens in this class.
     */
    @JsonProperty("creationTime")
    private String shareCreationTime;

    private String modificationTime;

    private EMCVNXGlobalEnum.NFSShareDefaultAccessEnum defaultAccess;

    /**
     * Each list getter returns the stored list itself, so changes a caller makes to it alter this
     * share. A missing key leaves the list null, not empty.
     */
    private List<MiniHost> noAccessHosts;

    private List<MiniHost> readOnlyHosts;

    private List<MiniHost> readWriteHosts;

    private List<MiniHost> rootAccessHosts;

    /**
     * The numbered comments follow declaration order, so Invalid is ordinal 0 and Nfs_Snapshot is
     * ordinal 3. Inserting a constant anywhere but the end would shift every later ordinal.
     */
    public enum NFSTypeEnum {
        /** 0 */
        Invalid,
        /** 1 */
        Nfs_Share,
        /** 2 */
        Vmware_Nfs,
        /** 3 */
        Nfs_Snapshot
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public NFSTypeEnum getShareType() {
        return shareType;
    }

    public void setShareType(NFSTypeEnum shareType) {
        this.shareType = shareType;
    }

    public EMCVNXHealth getHealth() {
        return health;
    }

    public void setHealth(EMCVNXHealth health) {
        this.health = health;
    }

    public ObjectReferenceWithId getFilesystem() {
        return filesystem;
    }

    public void setFilesystem(ObjectReferenceWithId filesystem) {
        this.filesystem = filesystem;
    }

    public ObjectReferenceWithId getSnap() {
        return snap;
    }

    public void setSnap(ObjectReferenceWithId snap) {
        this.snap = snap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getShareCreationTime() {
        return shareCreationTime;
    }

    public void setShareCreationTime(String shareCreationTime) {
        this.shareCreationTime = shareCreationTime;
    }

    public String getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(String modificationTime) {
        this.modificationTime = modificationTime;
    }

    public EMCVNXGlobalEnum.NFSShareDefaultAccessEnum getDefaultAccess() {
        return defaultAccess;
    }

    public void setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum defaultAccess) {
        this.defaultAccess = defaultAccess;
    }

    public List<MiniHost> getNoAccessHosts() {
        return noAccessHosts;
    }

    public void setNoAccessHosts(List<MiniHost> noAccessHosts) {
        this.noAccessHosts = noAccessHosts;
    }

    public List<MiniHost> getReadOnlyHosts() {
        return readOnlyHosts;
    }

    public void setReadOnlyHosts(List<MiniHost> readOnlyHosts) {
        this.readOnlyHosts = readOnlyHosts;
    }

    public List<MiniHost> getReadWriteHosts() {
        return readWriteHosts;
    }

    public void setReadWriteHosts(List<MiniHost> readWriteHosts) {
        this.readWriteHosts = readWriteHosts;
    }

    public List<MiniHost> getRootAccessHosts() {
        return rootAccessHosts;
    }

    public void setRootAccessHosts(List<MiniHost> rootAccessHosts) {
        this.rootAccessHosts = rootAccessHosts;
    }

}
