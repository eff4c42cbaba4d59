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
}
