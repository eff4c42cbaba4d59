package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * Options for fetching LUNs. withVolumes stays false unless it is set explicitly.
 */
public class StorageLunGetParams {
    private boolean withVolumes;

    public StorageLunGetParams() {
    }

    public boolean isWithVolumes() {
        return withVolumes;
    }

    public void setWithVolumes(boolean withVolumes) {
        this.withVolumes = withVolumes;
    }

    /** Ids (lower case) of the volumes whose LUNs are wanted; null or empty for all. */
    private java.util.List<String> volumeIds;

    public java.util.List<String> getVolumeIds() {
        return volumeIds;
    }

    public void setVolumeIds(java.util.List<String> volumeIds) {
        this.volumeIds = volumeIds;
    }
}
