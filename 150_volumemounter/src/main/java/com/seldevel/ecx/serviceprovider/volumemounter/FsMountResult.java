/*
 * Result holder with a job-level root string, two string-to-string maps and a cleanup-metadata
 * string. Both maps start empty, so callers can read or add to them without null checks until
 * setDbMountRootMap installs a different map.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import java.util.HashMap;
import java.util.Map;

public class FsMountResult {
    private String jobMountRoot;
    private Map<String, String> dbMountRootMap = new HashMap<>();
    private Map<String, String> mountPointMap = new HashMap<>();
    private String cleanupMetaData;

    public FsMountResult() {
    }

    public String getJobMountRoot() {
        return jobMountRoot;
    }

    public void setJobMountRoot(String jobMountRoot) {
        this.jobMountRoot = jobMountRoot;
    }

    public Map<String, String> getDbMountRootMap() {
        return dbMountRootMap;
    }

    public void setDbMountRootMap(Map<String, String> dbMountRootMap) {
        this.dbMountRootMap = dbMountRootMap;
    }

    public Map<String, String> getMountPointMap() {
        return mountPointMap;
    }

    /**
     * Keyed by volume id. A second call with the same id overwrites the earlier mount point,
     * because HashMap keeps one value per key.
     */
    public void addMountPointMap(String volumeId, String mountPoint) {
        this.mountPointMap.put(volumeId, mountPoint);
    }

    public String getCleanupMetaData() {
        return cleanupMetaData;
    }

    public void setCleanupMetaData(String cleanupMetaData) {
        this.cleanupMetaData = cleanupMetaData;
    }

}
