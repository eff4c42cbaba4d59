/*
 * Stores OS volumes: lists all of them, removes one, and adds one, returning an OsVolume.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import java.util.Collection;

public interface OsVolumeRepository {
    public Collection<OsVolume> getOsVolumes();

    public void remove(OsVolume osVolume);
    
    public OsVolume addOsVolume(OsVolume osVolume);
}
