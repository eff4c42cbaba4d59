/*
 * Wraps a raw vsnap host record as an iSCSI-only storage host belonging to one vsnap server. LUN
 * mapping is handed to the vsnap LUN object with this host's id, and deletion goes to the server
 * by the same id. The catalog form is built from both the wrapper and the raw record.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapHost;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageHost extends BaseStoragePathObject implements
		StorageHost {

	private VsnapHost vsnapHost;
	private VsnapStorageServer server;

	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageHost.class);

	public VsnapStorageHost(VsnapStorageServer server, VsnapHost vsnapHost) {
		// The composite key joins VSNAP, the LUN type name, the server key and the host id with
		// colons, so host id h7 on server key srv gives VSNAP:LUN:srv:h7. The host id alone serves
		// as the object id used for mapping and deletion.
		super(StorageObjectType.HOST,
				"VSNAP" + ":" + 
						StorageObjectType.LUN.name() + ":" +
						server.getKey() + ":" +
						vsnapHost.getHostId(),
				vsnapHost.getHostId(),
				vsnapHost.getName(),
						"vsnap");

		this.vsnapHost = vsnapHost;
		this.server = server;
	}

	public StoragePathObject getPathParent() {
		return this.server;
	}

	@Override
	public String getStorageServerKey() {
		return this.server.getKey();
	}

	@Override
	public boolean isServerGroup(String serverGroupKey) {
		return true;
	}

	@Override
	public void mapLun(StorageLun sl, Integer lun)
			throws StorageConnectionException, StorageHostLunMapException {

		// instanceof is false for null, so a null LUN and a LUN from another storage type both end
		// in the same map exception.
		VsnapStorageLun vSnapLun = sl instanceof VsnapStorageLun ? (VsnapStorageLun) sl
				: null;
		if (vSnapLun == null) {
			throw new StorageHostLunMapException(getStorage(), getServer(), "Storage LUN is null or not vSnap LUN",
					null, null, getName());

		}
		try {
			vSnapLun.map(this.getId(), lun);
		} catch (StorageLunGetException e) {
			logger.info("Exception occured reason "+e);
			// The lookup failure is rethrown as a host-side map exception carrying the LUN id,
			// both names and the original cause.
			throw new StorageHostLunMapException(getStorage(), getServer(), "Failed to Map Lun " + sl.getId()+" to host "+e.getMessage(), e, sl.getName(),
					getName());

		}

	}

	@Override
	public boolean isFc() {
		return false;
	}

	@Override
	public boolean isIcsi() {
		return true;
	}

	@Override
	public PluginStorageCatalogHost getCatalogObject() {
		return StorageCatalogUtil.getHostCatalogObject(this, this.vsnapHost, getStorage(), getServer());
	}

	@Override
	public void destroy(Map<String, Object> deleteParams)
			throws StorageConnectionException, StorageHostDestroyException {
		// The delete parameters play no part here; the server removes the host by this object's
		// id.
		this.server.deleteHost(this.getId());

	}

	public VsnapHost getVnspaHost() {
		return this.vsnapHost;
	}

}
