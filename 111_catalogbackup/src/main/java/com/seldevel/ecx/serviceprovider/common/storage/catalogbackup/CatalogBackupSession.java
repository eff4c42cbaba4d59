/*
 * findSnapshotsByStorageId loads the storage through the StorageSession and has the authorizer
 * check it. For each server it then gathers volumes from the non-cloud, cloud and archive finders,
 * keeps those passing CatalogBackupVolumeFilter and collects all their snapshots. Each storage
 * read is remembered in opened; close() closes their connections and empties the list, so a second
 * close() closes nothing again. One session may serve calls for several storages before it is
 * closed.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume.ArchiveVolumeFinder;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume.CatalogBackupVolumeFilter;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume.CloudVolumeFinder;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume.NonCloudVolumeFinder;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.volume.VolumeFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds the snapshots of the catalog backup volumes of a storage: the volumes of each of its servers,
 * local, cloud and archive, whose names the catalog backup job gave. Closing the session closes the
 * connections of the storages it read.
 */
public class CatalogBackupSession implements AutoCloseable {

    private final StorageSession session;
    private final CatalogBackupAuthorizer authorizer;
    /**
     * Storages whose connections close() releases; a storage asked for twice is listed twice.
     */
    private final List<Storage> opened = new ArrayList<>();

    public CatalogBackupSession(StorageSession session, CatalogBackupAuthorizer authorizer) {
        this.session = session;
        this.authorizer = authorizer;
    }

    public List<StorageSnapshot> findSnapshotsByStorageId(String storageId) {
        try {
            Storage storage = session.getStorage(storageId);
            authorizer.assertHasPermissionToReadStorage(storage);
            // Recorded before any server is read, so a failure while listing volumes or snapshots
            // still leaves the storage for close() to release.
            opened.add(storage);
            List<StorageSnapshot> snapshots = new ArrayList<>();
            for (String serverId : storage.getStorageServersIds()) {
                StorageServer server = storage.getStorageServer(serverId);
                // Finders run in the order non-cloud, cloud, archive, so each server's matching
                // volumes, and thus their snapshots, appear in that order in the result.
                List<StorageVolume> volumes = Stream.<VolumeFinder>of(new NonCloudVolumeFinder(server),
                        new CloudVolumeFinder(server), new ArchiveVolumeFinder(server))
                        .flatMap(VolumeFinder::findVolumes)
                        .filter(new CatalogBackupVolumeFilter())
                        .collect(Collectors.toList());
                for (StorageVolume volume : volumes) {
                    snapshots.addAll(Arrays.asList(volume.getSnapshots()));
                }
            }
            return snapshots;
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged; only checked ones reach the wrap below,
            // which keeps their message and cause.
            throw e;
        } catch (Exception e) {
            throw new StorageProviderException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        opened.forEach(Storage::closeConnections);
        opened.clear();
    }
}
