/*
 * Common contract for sources that supply candidate storage volumes as a stream.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;

import java.util.stream.Stream;

public interface VolumeFinder {

    public Stream<StorageVolume> findVolumes();
}
