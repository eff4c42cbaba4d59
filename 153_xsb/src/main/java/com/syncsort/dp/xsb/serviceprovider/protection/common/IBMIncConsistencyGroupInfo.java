package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.Map;

/**
 * The incremental FlashCopy targets of a group of source volumes, all in the policy's FlashCopy
 * consistency group: by source volume (IBM SVC id), and whether the group existed before this run.
 */
public class IBMIncConsistencyGroupInfo {

    private final boolean incFcCgExistForPolicy;
    private final Map<String, IBMIncVolumeInfo> volIncMappings;

    public IBMIncConsistencyGroupInfo(boolean incFcCgExistForPolicy, Map<String, IBMIncVolumeInfo> volIncMappings) {
        this.incFcCgExistForPolicy = incFcCgExistForPolicy;
        this.volIncMappings = volIncMappings;
    }

    public boolean isIncFcCgExistForPolicy() {
        return incFcCgExistForPolicy;
    }

    public Map<String, IBMIncVolumeInfo> getVolIncMappings() {
        return volIncMappings;
    }
}
