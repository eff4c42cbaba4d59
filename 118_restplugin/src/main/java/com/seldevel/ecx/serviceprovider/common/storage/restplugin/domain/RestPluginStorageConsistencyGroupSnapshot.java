/*
 * Represents one plugin consistency-group snapshot under its owning
 * RestPluginStorageConsistencyGroup. Storage, server and site identity come from the group. The
 * object key joins the group key and the snapshot pk with a colon, so group key "cg7" and pk "42"
 * give "cg7:42". Member volume snapshots are found by filtering all of the server's snapshots.
 * destroy asks the plugin to delete the snapshot, given the server id, the group's unpacked id and
 * this object's unpacked id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense.Condensable;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;
import com.syncsort.dp.xsb.commons.utility.Predicate;

import java.util.List;
import java.util.Objects;

public class RestPluginStorageConsistencyGroupSnapshot extends StorageObjectImpl implements StorageConsistencyGroupSnapshot, Condensable {

    private final RestPluginStorageConsistencyGroup cg;
    private final PluginConsistencyGroupSnapshot snapshot;
    private final SessionedPlugin plugin;

    public PluginConsistencyGroupSnapshot getSnapshot(){
    	return snapshot;
    }
    
    /**
     * The super call reads cg.getKey() and snapshot.getPk() before the requireNonNull checks run,
     * so a null group or snapshot raises NullPointerException there. The type string passed to
     * super is fixed, while getStorageType below returns the group's type.
     */
    public RestPluginStorageConsistencyGroupSnapshot(final RestPluginStorageConsistencyGroup cg,
                                                     final PluginConsistencyGroupSnapshot snapshot,
                                                     final SessionedPlugin plugin) {
        super(cg.getKey() + ":" + snapshot.getPk(),
              snapshot.getPk(),
              snapshot.getName(),
              "nimblestorage");
        this.cg = Objects.requireNonNull(cg);
        this.snapshot = Objects.requireNonNull(snapshot);
        this.plugin = Objects.requireNonNull(plugin);
    }
    
    @Override
    public String getName() {
        return snapshot.getName();
    }

    @Override
    public String getStorageType() {
        return cg.getStorageType();
    }
    
    @Override
    public String getStorageId() {
        return cg.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return cg.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return cg.getSiteId();
    }

    /**
     * The catalog entry is built with the group's storage, the group's server and the group itself
     * as context.
     */
    @Override
    public PluginStorageCatalogConsistencyGroupSnapshot getCatalogObject() {
        return StorageCatalogUtil.getConsistencyGroupSnapshotCatalogObject(this,
                                                                           null,
                                                                           cg.getStorage(),
                                                                           cg.getServer(),
                                                                           cg);
    }

    /**
     * storageParams is not used. The result holds the server snapshots whose consistency-group
     * snapshot id matches this object's unpacked id, ignoring case.
     */
    @Override
    public List<StorageSnapshot> getVolumeSnapshots(StorageParams storageParams) throws StorageConnectionException, StorageSnapshotGetException {
        return cg
                .getServer()
                .findAllSnapshotsWhere(consistencyGroupSnapshotIdIs(getUnpackedId()));
    }

    /**
     * Skips null snapshots and snapshots with no group-snapshot id, and compares
     * case-insensitively, so "ABC" matches "abc". If id is null, equalsIgnoreCase returns false
     * and nothing matches.
     */
    private static Predicate<StorageSnapshot> consistencyGroupSnapshotIdIs(final String id) {
        return new Predicate<StorageSnapshot>() {
            @Override
            public boolean test(final StorageSnapshot snapshot) {
                return snapshot != null &&
                       snapshot.getConsistencyGroupSnapshotId() != null &&
                       snapshot.getConsistencyGroupSnapshotId().equalsIgnoreCase(id);
            }
        };
    }

    /**
     * The group id is translated with RestPluginIdTranslator before it is sent, to match the
     * unpacked snapshot id. The PluginConnectionException catch comes first so connection failures
     * keep their own type. Every other exception becomes a StorageSnapshotDestroyException.
     */
    @Override
    public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
        try {
            plugin
                    .consistencyGroup()
                    .deleteSnapshot(getStorageServerId(),
                                    RestPluginIdTranslator.getUnpackedId(cg.getId()),
                                    getUnpackedId());
        } catch (PluginConnectionException e) {
            throw new StorageConnectionException(cg.getStorage(),
                                                 cg.getServer(),
                                                 e.getMessage(),
                                                 e);
        } catch (Exception e) {
            throw new StorageSnapshotDestroyException(cg.getStorage(),
                                                      cg.getServer(),
                                                      e.getMessage(),
                                                      e);
        }
    }

    /**
     * Returns the plugin's creation time unchanged, with no conversion.
     */
    @Override
    public long getCreationTimestamp(){
    	return snapshot.getCreationTime();
    }
    

	/**
	 * The path parent is the owning group, and the parent key is the group key.
	 */
	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.CONSISTENCY_GROUP_SNAPSHOT;
	}

	public StoragePathObject getPathParent() {
		return cg;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return cg.getKey();
	}
}
