/*
 * Describes a source disk by name and id and exposes it as a Resolvable, so storage code can
 * attach the matching storage volume, snapshot and catalog LUN. Identity rests on id alone, so two
 * instances with the same id and different names are equal and collapse in sets and map keys.
 * UUID, serial and vendor are read from the discovered DisksInfo and stay null until it is set.
 * Resolution state is a flag that callers set through setResolved. Server information is not kept.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.seldevel.ecx.serviceprovider.common.storage.util.Resolvable;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;

public class SourceDiskInfo implements Resolvable {
	private String name;
	private String id;
	private boolean prottected;
	private DisksInfo discoverDisksInfo;
	private boolean isStorageResolved;
	private StorageVolume storageVolume;
	private StorageSnapshot storageSnapshot;
	private LunType lunType;
	private StorageCatalogLun catalogLun;
	

	/**
	 * id must not be null, because equals, hashCode and toString all use it.
	 */
	public SourceDiskInfo(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isProttected() {
		return prottected;
	}

	public void setProttected(boolean prottected) {
		this.prottected = prottected;
	}

	public DisksInfo getDiscoverDisksInfo() {
		return discoverDisksInfo;
	}

	public void setDiscoverDisksInfo(DisksInfo discoverDisksInfo) {
		this.discoverDisksInfo = discoverDisksInfo;
	}

	public StorageSnapshot getStorageSnapshot() {
		return storageSnapshot;
	}

	public void setStorageSnapshot(StorageSnapshot storageSnapshot) {
		this.storageSnapshot = storageSnapshot;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		
		if (!(o instanceof SourceDiskInfo)) {
			return false;
		}
		
		if (o == this) {
			return true;
		}
		
		SourceDiskInfo rhs = (SourceDiskInfo) o;
		
		// Compares only ids; name, flags and attached storage objects are ignored, and a subclass
		// instance with the same id also counts as equal.
		return id.equals(rhs.getId());
	}
	
	@Override
	public int hashCode() {
		// Hashes id alone, matching equals, so instances sharing an id land in the same hash
		// bucket.
		return id.hashCode();
	}

	@Override
	public String toString() {
		// For example, name "disk1" and id "42" give "disk1 (42)".
		return name + " (" + id + ")";
	}

	@Override
	public String getUUID() {
		// Upper-cases the discovered primary key, so "ab12" becomes "AB12"; once DisksInfo is set,
		// its primary key must be non-null.
		return (discoverDisksInfo == null) ? null : discoverDisksInfo.getPrimaryKey().toUpperCase();
	}
	
	@Override
	public String getSerial() {
		// Returns the same value as getUUID, so both identifiers match on the same upper-cased
		// key.
		return (discoverDisksInfo == null) ? null : discoverDisksInfo.getPrimaryKey().toUpperCase();
	}

	@Override
	public String getVendor() {
		return (discoverDisksInfo == null) ? null : discoverDisksInfo.getVendor();
	}
	@Override
	public boolean isResolved() {
		// Changes only through setResolved; it is not derived from whether a volume or LUN has
		// been attached.
		return isStorageResolved;
	}

	public void setResolved(boolean isResolved) {
		this.isStorageResolved = isResolved;
	}
	
	@Override
	public StorageVolume getVolume() {
		return storageVolume;
	}

	@Override
	public StorageServer getServer() {
		// No server information needed for SourceDiskInfo
		return null;
	}

	@Override
	public void setVolume(StorageVolume volume) {
		this.storageVolume = volume;
	}

	/**
	 * The argument is discarded, so getServer keeps returning null.
	 */
	@Override
	public void setServer(StorageServer server) {
		// No server information needed for SourceDiskInfo
	}
	
    @Override
    public void setStorageCatalogLun(StorageCatalogLun catalogLun) {
        this.catalogLun = catalogLun;
    }
    
    @Override
    public StorageCatalogLun getLun() {
        return this.catalogLun;
    }

    @Override
	public LunType getLunType() {
		return this.lunType;
	}
}
