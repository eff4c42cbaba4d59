/*
 * Reuses the generic vSnap mounting flow but sends share creation, lookup and update to the
 * server's cloud share calls, each scoped by the volume's offload partner id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCreateShareParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapShareUpdateParam;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;

public class VsnapCloudStorageVolumeMounter extends VsnapStorageVolumeMounter
{
	public VsnapCloudStorageVolumeMounter(VsnapStorageServer server,
			VsnapCloudStorageVolume volume, String type) {
		super(server, volume, type);
	}

	/**
	 * Updates the shares addressed by the wrapped vSnap volume's own volume id plus the partner
	 * id.
	 */
	@Override
	public void updateVsnapShares(VsnapShareUpdateParam updateParam)
			throws StorageConnectionException, StorageVolumeGetException,
			StorageVolumeNotFoundException
			{
		
		this.getVsnapStorageServer().updateCloudShares(getVsnapVolume().getVolume_id(),
				this.getVsnapStorageVolume().getOffloadPartnerId(), updateParam);
			}

	/**
	 * Creates the share through the cloud partner; the server receives the whole storage volume
	 * rather than only its id.
	 */
	@Override
	public VsnapShare createVsnapShare(VsnapCreateShareParam createParam)
			throws StorageVolumeMountException {
		return this.getVsnapStorageServer().createCloudShare(this.getVsnapStorageVolume(), 
				this.getVsnapStorageVolume().getOffloadPartnerId(), createParam);
	}

	/**
	 * Looks the share up by the storage volume id and partner id; unlike the other two overrides
	 * it declares no checked exceptions.
	 */
	@Override
	public VsnapShare getVsnapShare() {
		return this.getVsnapStorageServer().getCloudShare(this.getVsnapStorageVolume().getId(),
				this.getVsnapStorageVolume().getOffloadPartnerId());
	}
}
