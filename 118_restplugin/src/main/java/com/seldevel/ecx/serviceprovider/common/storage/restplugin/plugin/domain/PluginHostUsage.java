package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * host usage
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PluginHostUsage
{
    // Size of snapshots belonging to volumes allocated to the host
    private long snapshotsSizeInBytes;

    // Size of volumes allocated to the host
    private long volumesSizeInBytes;

    /**
     * Primitive fields read 0 when JSON omits them, so a missing size and a zero size look the
     * same.
     */
    public long getSnapshotsSizeInBytes()
    {
        return snapshotsSizeInBytes;
    }

    public void setSnapshotsSizeInBytes(long snapshotsSizeInBytes)
    {
        this.snapshotsSizeInBytes = snapshotsSizeInBytes;
    }

    public long getVolumesSizeInBytes()
    {
        return volumesSizeInBytes;
    }

    public void setVolumesSizeInBytes(long volumesSizeInBytes)
    {
        this.volumesSizeInBytes = volumesSizeInBytes;
    }
}
