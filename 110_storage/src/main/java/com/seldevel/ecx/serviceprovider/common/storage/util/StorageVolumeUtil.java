/*
 * Collects the LUN ids of a volume into an array in LUN order. It never returns null: if the
 * volume has no LUNs or getLuns throws StorageException, the array is empty.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

public class StorageVolumeUtil {
	public static String[] getStorageDiskIds(StorageVolume volume) {
		String[] diskIds = null;
		StorageLun luns[] = null;
		try {
			luns = volume.getLuns();
		}
		catch(StorageException e) {
			// ignored, an empty array is returned
		}
		// A null result from getLuns is handled the same way as an empty one.
		if(luns != null && luns.length > 0) {
			diskIds = new String[luns.length];
			for(int j=0; j < luns.length; j++) {
				diskIds[j] = luns[j].getLunId();
			}
		}
		else {
			diskIds = new String[]{};
		}
		return diskIds;
	}
}
