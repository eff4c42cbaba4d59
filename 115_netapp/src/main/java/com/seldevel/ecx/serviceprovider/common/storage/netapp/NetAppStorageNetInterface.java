/*
 * Presents one network interface of a storage server, identified by its IP address. The key is the
 * server key followed directly by the IP, with no separator between them. NFS and iSCSI support
 * come straight from the adapter. CIFS also requires allowsProtocol, which reads the cluster
 * interface's data protocols and falls back to the interface's admin status when there is no
 * cluster info. The interface counts as carrying data when any of NFS, CIFS or iSCSI is reported.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.syncsort.dp.xsb.netappprovider.type.NetappNetInterface;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;

import java.util.Arrays;

public class NetAppStorageNetInterface extends BaseStoragePathObject implements StorageNetInterface {
	private NetAppStorageServer server;
	private NetAppNetInterface nif;
	private NetappNetInterface naNif = null;

	public NetAppStorageNetInterface(NetAppStorageServer server, NetAppNetInterface nif) {
		super(StorageObjectType.NET_INTERFACE,
			server.getKey() + nif.getIpAddress(),
			nif.getIpAddress(),
			nif.getIpAddress(),
			"netapp"
		);
		this.server = server;
		this.nif = nif;
		naNif = nif.getNetInterface();
	}
	/**
	 * With cluster info, the protocol must appear in the data protocol array, compared with case.
	 * Without cluster info, the protocol argument is ignored, and the result is the admin status
	 * if one is known, or false otherwise.
	 */
	private boolean allowsProtocol(String protocol) {
		NetappNetInterface.ClusterNetworkInterfaceInfo cnwi = null != naNif ? naNif.getClusterNetInterface() : null;
		if (cnwi == null) {
			// without cluster info, fall back to the interface's admin status
			if ((null != naNif) && (null != naNif.getNetInterface()) ) {
				Boolean isAdminStatusEnabled = naNif.getNetInterface().isAdminStatusEnabled();
				if (null!=isAdminStatusEnabled)
					return isAdminStatusEnabled;
			}
			return false;
		}
		String pList[] = cnwi.getDataProtocols();
		return Arrays.asList(pList).contains(protocol);
	}

	@Override
	public String getIpAddress() {
		return nif.getIpAddress();
	}

	@Override
	public String getWwpn() {
		return null;
	}

	@Override
	public boolean isNfs() {
		return nif.isNfs();
	}

	@Override
	public boolean isCifs() {
		// CIFS counts only if the protocol is allowed and the adapter also reports CIFS.
		if (allowsProtocol("cifs"))
			return nif.isCifs();
		return false;
	}

	@Override
	public boolean isIscsi() {
		return nif.isIscsi();
	}

	@Override
	public boolean isFc() {
		return false;
	}

	public boolean isClustered() {
		// The interface is clustered exactly when the provider object carries cluster interface
		// info.
		NetappNetInterface.ClusterNetworkInterfaceInfo cnwi = null != naNif ? naNif.getClusterNetInterface() : null;
		if (cnwi == null)
			return false;
		return true;
	}
	@Override
	public String getServerGroupKey() {
		// A missing vfiler is reported as an empty server group key rather than null.
		String vfiler = nif.getVFiler();
		return vfiler != null ? vfiler : "";
	}

	@Override
	public String getStorageId() {
		return server.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return server.getStorageServerId();
	}

	@Override
	public String getSiteId() {
		return server.getSiteId();
	}

	@Override
	public PluginStorageCatalogNetInterface getCatalogObject() {
		return StorageCatalogUtil.getNetInterfaceCatalogObject(this, null, server.getStorage(), server);
	}

	public String getIqn() {
		return null;
	}

	@Override
	public StoragePathObject getPathParent() {
		return server;
	}

	@Override
	public boolean isForData() {
		return isNfs() || isCifs() || isIscsi();
	}
}
