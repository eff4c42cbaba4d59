/*
 * Result holder with a job root string, a list of mount-point strings and cleanup metadata. The
 * list starts empty, so addMountPointList works right away.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import java.util.ArrayList;
import java.util.List;

public class NfsMountResult {
    private String jobMountRoot;
    private List<String> mountPointList = new ArrayList<>();
    private String cleanupMetaData;

    public NfsMountResult() {
    }

    public String getJobMountRoot() {
        return jobMountRoot;
    }

    public void setJobMountRoot(String jobMountRoot) {
        this.jobMountRoot = jobMountRoot;
    }

    public List<String> getMountPointList() {
        return mountPointList;
    }

    /**
     * Appends the string as given, in call order, and keeps duplicates. getMountPointList returns
     * the same live list.
     */
    public void addMountPointList(String clone) {
        this.mountPointList.add(clone);
    }
    public String getCleanupMetaData() {
        return cleanupMetaData;
    }

    public void setCleanupMetaData(String cleanupMetaData) {
        this.cleanupMetaData = cleanupMetaData;
    }
}
