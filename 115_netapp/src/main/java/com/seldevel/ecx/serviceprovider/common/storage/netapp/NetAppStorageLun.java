/*
 * Adapts a LUN from the storage adapter as a storage LUN that belongs to one volume. The LUN's
 * serial serves both as its LUN id and, in lower case, as its NAA id. online, map and unmap call
 * the adapter and rethrow each adapter exception as the matching storage exception, built from the
 * volume's server and that server's storage. The ids, site and path parent all come from the
 * volume.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageLun;

import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunMapNoHostException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageMapResultImpl;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppLun;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunNoHostException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppOnlineLunException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmapLunException;

public class NetAppStorageLun extends BaseStorageLun implements StorageLun {
	private NetAppStorageVolume volume;
	private NetAppLun lun;
	
	public NetAppStorageLun(NetAppStorageVolume volume, NetAppLun lun) {
		// The key is the volume key, a colon and the LUN name, so volume "srv1:vol1" and LUN
		// "lun0" give "srv1:vol1:lun0". The LUN name also fills the next two arguments.
		super(volume.getKey() + ":" + lun.getName(), lun.getName(), lun.getName(), "netapp");
		this.volume = volume;
		this.lun = lun;
	}
	public NetAppLun getNetAppLun() {
		return lun;
	}
	public String getSerial() {
		return lun.getSerial();
	}
	@Override
	public String getNaaId() {
		// Lowercases the serial, so "ABC123" gives "abc123". A null serial would throw
		// NullPointerException here.
		return getSerial().toLowerCase();
	}
	@Override
	public String getLunId() {
		return getSerial();
	}
	@Override
	public StorageIscsiTarget getPrivateIscsiTarget() {
		return null;
	}
	@Override
	public void online() throws StorageConnectionException, StorageLunOnlineException {
		try {
			lun.online();
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(),e);
		} catch (NetAppOnlineLunException e) {
			throw new StorageLunOnlineException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(),e,e.getLunName());
		}
	}
	@Override
	public MapResult map(String[] initiators, String name, Integer lun) throws StorageConnectionException, StorageLunMapException {
		try {
			// this.lun is needed because the Integer parameter lun hides the field. That parameter
			// is the requested LUN number and is passed through unchanged. The initiator and host
			// in the adapter result are copied into the returned map result.
			NetAppLun.MapLunResult mlr = this.lun.mapLun(initiators, name, lun); 
			return new StorageMapResultImpl(mlr.getInitiator(), mlr.getHost());
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(),e);
		} catch (NetAppMapLunNoHostException e) {
			throw new StorageLunMapNoHostException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(),e,e.getLunName(),e.getInitiator());
		} catch (NetAppMapLunException e) {
			throw new StorageLunMapException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(),e,e.getLunName(),e.getInitiator());
		}
	}
	@Override
	public void unmap(String initiator) throws StorageConnectionException, StorageLunUnmapException {
		try {
			lun.unmapLun(initiator);
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(),e);
		} catch (NetAppUnmapLunException e) {
			throw new StorageLunUnmapException(volume.getServer().getStorage(), volume.getServer(), e.getMessage(),e);
		}
	}
	@Override
	public StorageVolume getVolume() {
		return volume;
	}
	@Override
	public String getVolumeId() {
		return volume.getId();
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
	public PluginStorageCatalogLun getCatalogObject() {
		NetAppStorageServer server = volume.getServer();
		NetAppStorage storage = server.getNetAppStorage();
		// The catalog entry is built from the adapter's underlying provider LUN object, together
		// with the storage, server and volume.
		return StorageCatalogUtil.getLunCatalogObject(this, lun.getLun(), storage, server, volume);
	}
	@Override
	public String getSiteId() {
		return volume.getSiteId();
	}

	@Override
	public StoragePathObject getPathParent() {
		return volume;
	}
}
