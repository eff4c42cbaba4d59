package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * Represents information about an NFS Export.
 */
public interface StorageNfsExport extends StorageObject {
	
	public String getAccessPath();
	
	/**
	 * Server and volume each come both as an id and as a separate string.
	 */
	public String getServerId();
	
	public String getServer();
	
	public String getVolumeId();

	public String getVolume();
	
}
