package com.seldevel.ecx.serviceprovider.recovery.storage.messages;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;

/**
 * Storage Message helper
 */
public class StorageMessage 
{
	/**
	 * Helper method to get the logmessage with isInstantSplit information appended
	 * 
	 * @param code the log message
	 * @param isInstantSplit flag determines whether to add a suffix to the log message
	 * @return returns the log message but with the Instant Split information added to it
	 */
	public static String getWithIsInstantSplit(LogMessages code, boolean isInstantSplit)
	{
		// LogMessages does not override toString, so this is the constant name, e.g.
		// "INFO_STEP_MAPLUN_InstantSplit" when the flag is set.
		return code.toString() + (isInstantSplit ? "_InstantSplit" : "");
	}
	
	/**
	 * Helper method to get the logmessage with storagevolume information appended
	 * 
	 * @param code the log message
	 * @param storageVolume the src storage
	 * @return returns the log message but with the StorageVolume information added to it
	 */
	public static String getWithVolumeType(LogMessages code, StorageVolume storageVolume)
	{
		// A null volume or a null volume type leaves the bare constant name with no underscore
		// suffix.
		String volumeType = storageVolume != null ? storageVolume.getStorageVolumeType() : null;			
		return code.toString() + (volumeType != null ? "_" + volumeType : ""); 
	}
}
