package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;

/**
 * Something that can be matched to a StorageCatalogLun.
 * StorageCatalogProviderContext.getStorageLun looks one up by vendor and UUID, and the serial is
 * not used there.
 */
public interface Resolvable {
	public String getVendor();
	public String getSerial();
	public String getUUID();
	public LunType getLunType();
	public enum LunType {LUN, BACKING};
    
	public boolean isResolved();
	public void setResolved(boolean resolved);
	
	/**
	 * Setter if resolving is desired
	 */
	public void setStorageCatalogLun(StorageCatalogLun lun);
	/**
	 * Getter to retrieve the resolved object
	 */
	public StorageCatalogLun getLun();
	/**
	 * Enclosing volume if available.
	 */
	public StorageVolume getVolume();
	/**
	 * Enclosing server if available
	 */
	public StorageServer getServer();
	/**
	 * Setter for external resolving
	 * @param volume
	 */
	public void setVolume(StorageVolume volume);
	/**
	 * Setter for external resolving
	 * @param server
	 */
	public void setServer(StorageServer server);
}
