/*
 * Wraps one EMCVNXHost found on an EmcVnxStorageServer as a StorageHost, with that server as its
 * parent in the object tree. Mapping a LUN grants the host access on the LUN's volume. destroy
 * deletes the host on the array through the parent storage's shared client and provider. Mapped
 * LUNs, IQNs, WWNs and server group keys are reported as empty lists, and the usage is a new empty
 * StorageHostUsage.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHostUsage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmcVnxStorageHost extends EmcVnxStorageObject implements StorageHost {

	private EmcVnxStorageServer server;
	private EMCVNXHost host;

	public EmcVnxStorageHost(EmcVnxStorageServer server, EMCVNXHost host) {
		// Server key K and host primary key 12 give key "K:12"; the id is the primary key and the
		// name is the host name.
		super(server.getKey() + ":" + host.getPrimaryKey(), host.getPrimaryKey(), host.getName());
		this.server = server;
		this.host = host;
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public boolean isServerGroup(String serverGroupKey) {
		// Every server group key is accepted, while getServerGroupKeys lists none.
		return true;
	}

	public Collection<? extends String> getServerGroupKeys()
			throws StorageConnectionException, StorageHostGetException {
		return Collections.emptyList();
	}

	@Override
	public void mapLun(StorageLun sl, Integer lun)
			throws StorageConnectionException, StorageHostLunMapException {
		// A LUN of any other class is skipped silently, with no error.
		if (!(sl instanceof EmcVnxStorageLun))
			return;
		
		EmcVnxStorage storage = getStorage();
		try {
			EmcVnxStorageLun emcLun = (EmcVnxStorageLun) sl;
			// Access is added on the LUN's volume. An XSBException becomes
			// StorageHostLunMapException, naming both the LUN and this host.
			emcLun.addHostAccess(host);
		} catch (XSBException e) {
			throw new StorageHostLunMapException(storage, server, e.getMessage(), e, sl.getName(), getName());
		}
		
	}

	public void unmapLun(StorageLun lun) {
	}

	public List<StorageLun> getMappedLuns() {
		return Collections.emptyList();
	}

	public List<String> getIqns() {
		return new ArrayList<>();
	}

	public List<String> getWwns() {
		return new ArrayList<>();
	}

	@Override
	public boolean isFc() {
		// True when the host has at least one FC initiator; a null list counts as none. A host can
		// report both FC and iSCSI.
		List<EMCVNXHostInitiator> fcInits = host.getFcHostInitiators();
		return fcInits != null && !fcInits.isEmpty();
	}

	@Override
	public boolean isIcsi() {
		List<EMCVNXHostInitiator> iscsiInits = host.getIscsiHostInitiators();
		return iscsiInits != null && !iscsiInits.isEmpty();
	}

	@Override
	EmcVnxStorageObject getParent() {
		return server;
	}

	@Override
	public PluginStorageCatalogHost getCatalogObject() {
		return StorageCatalogUtil.getHostCatalogObject(this, host, getStorage(), getServer());
	}

	public StorageHostUsage getUsage() {
		return new StorageHostUsage();
	}

	public Type getType() {
		return StorageHost.Type.UNKNOWN;
	}

	@Override
	public void destroy(Map<String, Object> deleteParams)
			throws StorageConnectionException, StorageHostDestroyException {
		
		EmcVnxStorage storage = getStorage();
		// getClient reuses or opens the storage's shared connection, so StorageConnectionException
		// can be raised before any delete is attempted.
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		
		try {
			// Deletion uses the host id, not the primary key that makes up this object's key.
			provider.deleteHost(client, host.getHostId());
		} catch (XSBException e) {
			throw new StorageHostDestroyException(storage, server, e.getMessage(), e);
		}		
	}
}
