/*
 * Represents one plugin snapshot of a RestPluginStorageVolume and lets it be deleted through the
 * plugin session. Identity is fixed at construction in the StorageObjectImpl base, with a key
 * scoped to the owning volume. Storage, server, site and volume details are read through from that
 * volume, while timestamps and the consistency group reference come from the PluginSnapshot.
 * Plugin errors during deletion are translated into the storage layer's exception types.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense.Condensable;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

import java.util.Date;

public class RestPluginStorageSnapshot extends StorageObjectImpl implements StorageSnapshot, Condensable  {

    private final RestPluginStorageVolume volume;
    private final PluginSnapshot snapshot;
    /**
     * Session that destroy uses to send the delete request.
     */
    private final SessionedPlugin plugin;

    public RestPluginStorageSnapshot(final RestPluginStorageVolume volume, final PluginSnapshot snapshot, SessionedPlugin plugin) {
        // The key joins the volume key and the snapshot's pk with a colon, so volume key vol7 and
        // pk 15 give vol7:15 and equal pks under different volumes still get distinct keys; the pk
        // alone becomes the ID.
        super(volume.getKey() + ":" + snapshot.getPk(), snapshot.getPk(), snapshot.getName(), "nimblestorage");
        this.volume = volume;
        this.snapshot = snapshot;
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return this.snapshot.getName();
    }

    @Override
    public String getStorageType() {
        return volume.getStorageType();
    }

    @Override
    public String getStorageId() {
        return volume.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return volume.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return volume.getSiteId();
    }

    @Override
    public String getVolumeId() {
        return volume.getId();
    }

    @Override
    public String getConsistencyGroupSnapshotId() {
        return this.snapshot.getConsistencyGroupSnapshotId();
    }

    @Override
    public boolean isGroupCloneRequired() {
        // The answer comes from the snapshot config's groundCloneRequired flag, read on every
        // call.
        return snapshot.config().groundCloneRequired();
    }

    @Override
    public Date getCreationTime() {
        // A new Date is built on each call from the stored value, taken as milliseconds since the
        // epoch, so changing the returned Date does not alter the snapshot.
        return new Date(snapshot.getCreationTime());
    }

    @Override
    public long getCreationTimestamp() {
        return snapshot.getCreationTime();
    }

    @Override
    public PluginStorageCatalogSnapshot getCatalogObject() {
        // Unlike pools and interfaces, the snapshot's catalog record also includes its volume,
        // after the volume's storage and server.
        return StorageCatalogUtil.getSnapshotCatalogObject(
            this,
            null,
            this.volume.getStorage(),
            this.volume.getServer(),
            this.volume
        );
    }

    @Override
    public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
        try {
            // The delete call takes the server ID, the volume's unpacked ID and this snapshot's
            // unpacked ID; the volume ID goes through RestPluginIdTranslator, while the snapshot's
            // comes from the inherited getUnpackedId.
            this.plugin.snapshot().delete(this.volume.getServer().getId(),
                RestPluginIdTranslator.getUnpackedId(this.volume.getId()), this.getUnpackedId());
        }
        catch (PluginConnectionException e) {
            throw new StorageConnectionException(
                this.volume.getStorage(),
                this.volume.getServer(),
                e.getMessage(),
                e
            );
        }
        catch (Exception ex) {
            throw new StorageSnapshotDestroyException(
                this.volume.getStorage(),
                this.volume.getServer(),
                ex.getMessage(),
                ex
            );
        }
    }

    @Override
    public void checkStatus() throws StorageConnectionException, StorageSnapshotGetException {
		//  NOT implemented
    }

    @Override
    public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public StorageVolume getSnapshotDestinationVolume() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    @Override
    public StorageSnapshot getIncrementalSnapshot() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    public StorageSnapshot restoreFromOffload() {
        return null;
    }

    public StorageSnapshot restoreVolumeFromOffload(String volName) {
        return null;
    }

    public String getConsistencyGroupSnapshotName() {
        //  TODO: IMPLEMENT ME
        return null;
    }

    public RestPluginStorageVolume getVolume() {
        return this.volume;
    }

    /**
     * The server is taken from the volume, so a snapshot always reports the same server as its
     * volume.
     */
    public RestPluginStorageServer getServer() {
        return volume.getServer();
    }

	public String getOffloadProviderId() {
		return null;
	}

	public String getOffloadPartnerType() {
		return null;
	}

	public String getVersionId() {
		return null;
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.SNAPSHOT;
	}

	/**
	 * The snapshot sits directly under its volume in the storage path, matching getParentKey.
	 */
	public StoragePathObject getPathParent() {
		return volume;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return volume.getKey();
	}

	public String getOffloadPartnerId() {
		return null;
	}
}
