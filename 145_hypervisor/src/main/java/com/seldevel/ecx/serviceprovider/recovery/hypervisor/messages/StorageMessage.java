package com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;

/**
 * Utility to get the actual storage-specific log message name based on the storage type.
 */
public class StorageMessage {
	
	/**
	 * Returns the code name followed by "_" and the storage type of the given storage object.
	 * @param storageObj the mandatory storage instance to get the type from.
	 */
	public static String get(LogMessages code, StorageObject storageObj){
		// storageObj must not be null. A null storage type is still appended, giving a name ending
		// in "_null".
		return code.toString()+"_"+storageObj.getStorageType();
	}

	/**
	 * Refer to the similar API with StorageObject instance.
	 */
	public static String get(LogMessages code, String storageType){
		return code.toString()+"_"+storageType;
	}
	
	/**
	 * Another variant of StorageMessage.get() which appends the string "_InstantSplit" after the storage type name.
	 */
	public static String getWithIsInstantSplit(LogMessages code, StorageObject obj, boolean isInstantSplit ){
		// For example, CODE with storage type "x" and isInstantSplit true gives
		// CODE_x_InstantSplit.
		return code.toString()+"_"+obj.getStorageType()+(isInstantSplit ? "_InstantSplit" : "");
	}
	
	public static String getWithVolumeType(LogMessages code, StorageVolume volume){

		String volumeType = volume.getStorageVolumeLogType();
		// Unlike the storage type, a null volume log type adds no suffix at all.
		return code.toString()+"_"+volume.getStorageType()+(volumeType != null ? "_"+volumeType : "");
		
	}
}
