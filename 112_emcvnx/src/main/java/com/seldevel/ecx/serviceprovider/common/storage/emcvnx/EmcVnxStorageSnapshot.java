/*
 * Shared behaviour of VNX snapshot nodes. Copy, destroy and restore each take the client and
 * provider from the owning EmcVnxStorage, found up the parent chain, and act on this snapshot's
 * id. Subclasses supply the owning volume. Offload and version details are not available on this
 * storage type.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCopyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotRestoreParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;

public abstract class EmcVnxStorageSnapshot extends EmcVnxStorageObject implements StorageSnapshot {

    public EmcVnxStorageSnapshot(String key, String id, String name) {
        super(key, id, name);
    }

    /*
     * Generic methods for snapshot
     */

    public EMCVNXSnapshot _copy(String name) throws StorageConnectionException {
        EmcVnxStorage storage = getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();

        EMCVNXSnapshotCopyParam copyParam = new EMCVNXSnapshotCopyParam();
        copyParam.setCopyName(name);
        // Only the first element of the returned array is used; an empty array throws
        // ArrayIndexOutOfBoundsException.
        EMCVNXSnapshot[] copy = provider.copySnapshot(client, getId(), copyParam);

        // re-read the copied snapshot by its id
        return provider.getSnapshot(client, null, copy[0].getSnapshotId());
    }

    public void destroy() throws StorageConnectionException {
        EmcVnxStorage storage = getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();

        provider.deleteSnapshot(client, getId());
    }

    public void restore() throws StorageConnectionException {
        EmcVnxStorage storage = getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();

        // The restore parameter is sent with no fields set.
        EMCVNXSnapshotRestoreParam restoreParam = new EMCVNXSnapshotRestoreParam();
        provider.restoreSnapshot(client, getId(), restoreParam);
    }

    /**
     * Subclasses narrow the return to their own volume node type.
     */
    public abstract EmcVnxStorageVolume getVolume();


	@Override
	public String getOffloadPartnerType() {
		return null;
	}

	@Override
	public String getOffloadProviderId() {
		return null;
	}

	@Override
	public String getVersionId() {
		// Throws instead of returning null, unlike the offload getters around it.
		throw new StorageNotSupportedException(getStorageType(), "StorageSnapshot", StorageNotSupportedException.getCallerMethodName());
	}

	@Override
	public String getOffloadPartnerId() {
		return null;
	}
}
