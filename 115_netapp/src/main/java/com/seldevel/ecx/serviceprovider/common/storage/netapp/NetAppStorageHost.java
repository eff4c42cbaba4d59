/*
 * Presents an initiator group from the storage server as a storage host. Its key is built from the
 * server key, an optional vfiler and the igroup name. The vfiler also decides which server groups
 * the host belongs to. The FC and iSCSI flags come from the provider igroup's type string, where
 * "mixed" counts as both. mapLun hands the LUN to the igroup adapter and translates the adapter's
 * exceptions, and the id and site getters and the path parent all come from the server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageHost;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHostUsage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.netappprovider.type.NetappIGroup;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppIGroup;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NetAppStorageHost extends BaseStorageHost implements StorageHost {
	private static final String ISCSI = "iscsi";
	private static final String FCP = "fcp";
	private static final String MIXED = "mixed";
	
	private NetAppStorageServer server;
	private NetAppIGroup igroup;
	private NetappIGroup naIgroup;
		
	public NetAppStorageHost(NetAppStorageServer server, NetAppIGroup igroup) {
		// With server key "srv1", vfiler "vf1" and igroup "ig1", the key is "srv1:vf1:ig1". When
		// the vfiler is null, it is "srv1:ig1".
		super(
				server.getKey() + ":" + (igroup.getVFiler() != null ? igroup.getVFiler() + ":" : "") + igroup.getName(),
				igroup.getName(),
				igroup.getName(),
				"netapp"				
		);
		this.server = server;
		this.igroup = igroup;
		// The provider igroup is read once here. isFc and isIcsi read its type on each call.
		this.naIgroup = igroup.getIGroup();
		
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public boolean isServerGroup(String serverGroupKey) {
		String vfiler = igroup.getVFiler();
		if ((vfiler == null) || (vfiler.isEmpty()))
			return true;
		return vfiler.equalsIgnoreCase(serverGroupKey);
	}

	/**
	 * Holds the same rule as isServerGroup. With no vfiler the list is empty, otherwise it holds
	 * just that vfiler.
	 */
	public Collection<? extends String> getServerGroupKeys() throws StorageConnectionException, StorageHostGetException {
		List<String> list = new ArrayList<>();
		String vfiler = igroup.getVFiler();
		if ((vfiler != null) && (!vfiler.isEmpty())) {
			list.add(vfiler);
		}
		return list;
	}

	@Override
	public void mapLun(StorageLun sl, Integer lun) throws StorageConnectionException, StorageHostLunMapException {
		try {
			// Maps by the LUN's volume id and LUN id with the requested LUN number. A session
			// failure becomes StorageConnectionException, and a mapping failure becomes
			// StorageHostLunMapException carrying this host's name and the LUN's name.
			igroup.mapLun(sl.getVolume().getId(), sl.getId(), lun);
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(server.getStorage(),server, e.getMessage(),e);
		} catch (NetAppMapLunException e) {
			throw new StorageHostLunMapException(server.getStorage(),server, e.getMessage(),e,this.getName(), sl.getName());
		}
		
	}

	public void unmapLun(StorageLun lun) {
	}

	public List<StorageLun> getMappedLuns() {
		return Collections.emptyList();
	}

	public List<String> getIqns() {
		return new ArrayList<>(); // Not implemented yet.
	}

	public List<String> getWwns() {
		return new ArrayList<>(); // Not implemented yet.
	}

	@Override
	public boolean isFc() {
		// Matching ignores case, so type "MIXED" makes both isFc and isIcsi true. A null type
		// makes both false, because equalsIgnoreCase returns false for null.
		String type = naIgroup.getiGroupType();
		return FCP.equalsIgnoreCase(type) || MIXED.equalsIgnoreCase(type);
	}

	@Override
	public boolean isIcsi() {
		String type = naIgroup.getiGroupType();
		return ISCSI.equalsIgnoreCase(type) || MIXED.equalsIgnoreCase(type);
	}

	public StorageHostUsage getUsage() {
		return new StorageHostUsage();
	}

	public StorageHost.Type getType() {
		return StorageHost.Type.UNKNOWN;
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
	public PluginStorageCatalogHost getCatalogObject() {
		// No provider object is passed to the catalog builder for hosts.
		return StorageCatalogUtil.getHostCatalogObject(this, null, server.getStorage(), server);
	}

	@Override
	public void destroy(Map<String, Object> deleteParams) throws StorageConnectionException, StorageHostDestroyException {
		throw new StorageHostDestroyException(server.getStorage(), server, "Not implemented", null);
	}

	@Override
	public StoragePathObject getPathParent() {
		return server;
	}
}
