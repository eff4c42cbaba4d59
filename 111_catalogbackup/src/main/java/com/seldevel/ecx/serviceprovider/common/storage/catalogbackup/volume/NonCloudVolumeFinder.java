/*
 * Streams the volumes that the storage server returns from getVolumes(null). Unlike the cloud and
 * archive finders, it does not swallow lookup failures.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.StorageProviderException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;

import java.util.stream.Stream;

public class NonCloudVolumeFinder implements VolumeFinder {

    private final StorageServer server;

    public NonCloudVolumeFinder(StorageServer server) {
        this.server = server;
    }

    @Override
    public Stream<StorageVolume> findVolumes() {
        try {
            return Stream.of(server.getVolumes(null));
        } catch (StorageConnectionException | StorageVolumeGetException e) {
            throw new StorageProviderException(e.getMessage(), e);
        }
    }
}
