/*
 * Lists the archive partner volumes of one storage server as a stream. A null list counts as no
 * volumes, and a StorageVolumeGetException is logged as a warning with the storage and server IDs
 * and turned into an empty stream. Because of this, a server whose lookup fails does not stop the
 * caller from going on.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;

import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveVolumeFinder implements VolumeFinder {

    private static final Logger logger = LoggerFactory.getLogger(ArchiveVolumeFinder.class);
    private final StorageServer server;

    public ArchiveVolumeFinder(StorageServer server) {
        this.server = server;
    }

    @Override
    public Stream<StorageVolume> findVolumes() {
        try {
            final List<StorageVolume> volumes = server.getArchivePartnerVolumes();
            // A null list from the server is handled the same way as an empty one.
            if (volumes == null) {
                return Stream.empty();
            }
            return volumes.stream();
        } catch (StorageVolumeGetException e) {
            logger.warn("Failed to obtain archive catalog backup volumes "
                            + "(storage ID: " + server.getStorageId()
                            + ", server ID: " + server.getStorageServerId() + ")...skipping"
            );
            return Stream.empty();
        }
    }
}
