/*
 * Lists the cloud partner volumes of one storage server as a stream. When the lookup throws
 * StorageVolumeGetException, it logs a warning naming the storage and server IDs and returns an
 * empty stream instead of propagating the exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudVolumeFinder implements VolumeFinder {

    private static final Logger logger = LoggerFactory.getLogger(CloudVolumeFinder.class);
    private final StorageServer server;

    public CloudVolumeFinder(StorageServer server) {
        this.server = server;
    }

    @Override
    public Stream<StorageVolume> findVolumes() {
        try {
            return server.getCloudPartnerVolumes().stream();
        } catch (StorageVolumeGetException e) {
            logger.warn("Failed to obtain cloud catalog backup volumes "
                            + "(storage ID: " + server.getStorageId()
                            + ", server ID: " + server.getStorageServerId() + ")...skipping"
            );
            return Stream.empty();
        }
    }
}
