/*
 * Presents one EMCVNXIscsiPortal of a storage server as a network interface that carries data,
 * with the server as parent. It reports iSCSI only, and only when the portal has a non-empty IP
 * address. The portal itself is handed to the catalog object builder.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

public class EmcVnxStorageNetInterfaceIscsi extends EmcVnxStorageObject implements StorageNetInterface {

	private EmcVnxStorageServer server;
	private EMCVNXIscsiPortal iscsiPortal;

	public EmcVnxStorageNetInterfaceIscsi(EmcVnxStorageServer server, EMCVNXIscsiPortal iscsiPortal) {
		// Server key K and portal primary key 3 give key "K:3"; the IP address doubles as the
		// display name.
		super(server.getKey() + ":" + iscsiPortal.getPrimaryKey(), iscsiPortal.getPrimaryKey(), iscsiPortal.getIpAddress());
		this.server = server;
		this.iscsiPortal = iscsiPortal;
	}

	@Override
	public String getIpAddress() {
		return this.iscsiPortal.getIpAddress();
	}

	@Override
	public String getWwpn() {
		return null;
	}

	@Override
	public boolean isCifs() {
		return false;
	}

	@Override
	public boolean isNfs() {
		return false;
	}

	@Override
	public boolean isIscsi() {
		// A portal with a null or empty IP is not reported as iSCSI, so it is offered for no
		// protocol.
		String ip = getIpAddress();
		return ip != null && !ip.isEmpty();
	}

	@Override
	public boolean isFc() {
		return false;
	}

	public boolean isClustered() {
		return false;
	}

	@Override
	public EmcVnxStorageObject getParent() {
		return server;
	}

	@Override
	public String getServerGroupKey() {
		return "";
	}

	@Override
	public PluginStorageCatalogNetInterface getCatalogObject() {
		// The portal is passed as the source object, where the NAS interface passes null.
		return StorageCatalogUtil.getNetInterfaceCatalogObject(this, iscsiPortal, server.getStorage(), server);
	}

	public String getIqn() {
		return null;
	}


	@Override
	public boolean isForData() {
		// iSCSI portals and NAS interfaces both carry data.
		return true;
	}
}
