/*
 * Describes one storage-side volume and what protection work attaches to it. This includes its
 * name and optional junction path, a snapshotted flag, snapshot and consistency-group objects,
 * mirror and incremental volumes, sub-policy fields, host mapping sets, an access list and
 * snapshot labels. Equality and hashing use the name alone, so two instances with the same name
 * but different junction paths or volumes are equal and collide in sets and maps. Apart from the
 * logging in both constructors and in setSnapshotted, the members are plain fields with accessors.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeInfo {
    private String name;
    private String junctionPath;
    /**
     * Starts false, which is what both constructors log.
     */
    private boolean snapshotted;
    private String nodeId;
    private String hostName;
    private String snapshotReplicationId;

    private StorageConsistencyGroup storageConsistencyGroup;
    private StorageConsistencyGroupSnapshot storageConsistencyGroupSnapshot;
    private StorageVolume storageVolume;
    private StorageSnapshot storageSnapshot;
    private Set<String> mappedHostName;
    private boolean vadpTargetVolume;
    private String subPolicyName;
    private String subPolicyType;
    private String subPolicySubType;
    private StorageVolume incFcVolume;
    /**
     * Another VolumeInfo linked alongside incFcVolume. Nothing here keeps the two consistent with
     * each other.
     */
    private VolumeInfo incFcVolInfo;
    /**
     * Kept separately from mappedHostName, with its own accessors. No code here links the two
     * sets, and both start null.
     */
    private Set<String> mappedHosts;
    /**
     * accessList and snapLabels start as empty lists, but their setters can replace them with
     * null.
     */
    private List<String> accessList = new ArrayList<>();
    private String volumeKey;

    /**
     * Package-private, so classes in the same package can read and write these fields without the
     * accessors.
     */
    String backupStorageId;
    String backupStorageName;

    /**
     * Mirror target volume corresponding to the storage volume.
     */
    private StorageVolume mirrorTargetVolume;
    private List<String> snapLabels = new ArrayList<>();

    private static final Logger logger = LoggerFactory.getLogger(VolumeInfo.class.getSimpleName());

    /**
     * Leaves junctionPath null, so toString prints only the name.
     */
    public VolumeInfo(String name) {
        this.name = name;
        logger.info("construct VolumeINfo ,setSnapshotted value to false");
    }

    public VolumeInfo(String name, String junctionPath) {
        this.name = name;
        this.junctionPath = junctionPath;
        logger.info("construct VolumeINfo ,setSnapshotted value to false junction Path " + junctionPath);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJunctionPath() {
        return junctionPath;
    }

    public void setJunctionPath(String junctionPath) {
        this.junctionPath = junctionPath;
    }

    public boolean isSnapshotted() {
        return snapshotted;
    }

    public void setSnapshotted(boolean snapshotted) {
        // Logs every change to the flag at info level before storing it.
        logger.info("setSnapshotted value to " + snapshotted);
        this.snapshotted = snapshotted;
    }

    public StorageVolume getStorageVolume() {
        return storageVolume;
    }

    public void setStorageVolume(StorageVolume volume) {
        storageVolume = volume;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String id) {
        this.nodeId = id;
    }

    public String getBackupStorageId() {
        return backupStorageId;
    }

    public void setBackupStorageId(String backupStorageId) {
        this.backupStorageId = backupStorageId;
    }

    public String getBackupStorageName() {
        return backupStorageName;
    }

    public void setBackupStorageName(String backupStorageName) {
        this.backupStorageName = backupStorageName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Builds its string from the name alone and is the single key used by hashCode and equals. A
     * null name makes the StringBuilder constructor throw NullPointerException, so hashing or
     * comparing such an instance throws.
     */
    private String getNameAndVServer() {
        StringBuilder nameAndVServer = new StringBuilder(this.name);

        return nameAndVServer.toString();
    }

    public StorageSnapshot getStorageSnapshot() {
        return storageSnapshot;
    }

    public void setStorageSnapshot(StorageSnapshot storageSnapshot) {
        this.storageSnapshot = storageSnapshot;
    }

    public boolean IsVadpTargetVolume() {
        return vadpTargetVolume;
    }

    public void setVadpTargetVolume(boolean vadpTargetVolume) {
        this.vadpTargetVolume = vadpTargetVolume;
    }

    public String getSubPolicyName() {
        return subPolicyName;
    }

    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }

    public String getSubPolicyType() {
        return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }

    public String getSubPolicySubType() {
        return subPolicySubType;
    }

    public void setSubPolicySubType(String subPolicySubType) {
        this.subPolicySubType = subPolicySubType;
    }

    public StorageVolume getIncFcVolume() {
        return incFcVolume;
    }

    public void setIncFcVolume(StorageVolume incFcVolume) {
        this.incFcVolume = incFcVolume;
    }

    public StorageVolume getMirrorTargetVolume() {
        return mirrorTargetVolume;
    }

    public void setMirrorTargetVolume(StorageVolume volume) {
        this.mirrorTargetVolume = volume;
    }

    /**
     * For name "vol1" and junction path "/vol1" this gives "name:vol1 junction path:/vol1". With
     * no junction path it gives "name:vol1".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("name:");
        sb.append(name);

        if (junctionPath != null) {
            sb.append(" junction path:");
            sb.append(junctionPath);
        }

        return sb.toString();
    }

    /**
     * Uses the same key as equals, which keeps the two consistent for HashSet and HashMap use.
     */
    @Override
    public int hashCode() {
        return getNameAndVServer().hashCode();
    }

    /**
     * The null and type checks come before the identity shortcut. Instances of any subclass are
     * also compared by name only.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof VolumeInfo)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        VolumeInfo rhs = (VolumeInfo) obj;
        return getNameAndVServer().equals(rhs.getNameAndVServer());
    }

    public VolumeInfo getIncFcVolInfo() {
        return incFcVolInfo;
    }

    public void setIncFcVolInfo(VolumeInfo incFcVolInfo) {
        this.incFcVolInfo = incFcVolInfo;
    }

    public String getSnapshotReplicationId() {
        return snapshotReplicationId;
    }

    public void setSnapshotReplicationId(String snapshotReplicationId) {
        this.snapshotReplicationId = snapshotReplicationId;
    }

    public StorageConsistencyGroup getStorageConsistencyGroup() {
        return this.storageConsistencyGroup;
    }

    public void setStorageConsistencyGroup(StorageConsistencyGroup storageConsistencyGroup) {
        this.storageConsistencyGroup = storageConsistencyGroup;
    }

    public StorageConsistencyGroupSnapshot getStorageConsistencyGroupSnapshot() {
        return this.storageConsistencyGroupSnapshot;
    }

    public void setStorageConsistencyGroupSnapshot(StorageConsistencyGroupSnapshot storageConsistencyGroupSnapshot) {
        this.storageConsistencyGroupSnapshot = storageConsistencyGroupSnapshot;
    }

    /**
     * Returns the live list, so callers that add labels change this object directly.
     */
    public List<String> getSnapLabels() {
        return snapLabels;
    }

    public void setSnapLabels(List<String> snapLabels) {
        this.snapLabels = snapLabels;
    }

    public Set<String> getMappedHosts() {
        return mappedHosts;
    }

    public void setMappedHosts(Set<String> mappedHosts) {
        this.mappedHosts = mappedHosts;
    }

    public String getVolumeKey() {
        return volumeKey;
    }

    public void setVolumeKey(String volumeKey) {
        this.volumeKey = volumeKey;
    }

    public Set<String> getMappedHostName() {
        return mappedHostName;
    }

    public void setMappedHostName(Set<String> mappedHostName) {
        this.mappedHostName = mappedHostName;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getAccessList() {
        return accessList;
    }

    public void setAccessList(List<String> accessList) {
        this.accessList = accessList;
    }

}
