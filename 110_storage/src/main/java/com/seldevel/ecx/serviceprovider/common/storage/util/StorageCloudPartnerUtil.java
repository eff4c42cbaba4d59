package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

/**
 * Utilities for cloud partner functions
 * 
 */
public class StorageCloudPartnerUtil {
    /**
     * Tries to add first. Any exception from the add, whatever its cause, falls back to an update.
     * An exception from the update propagates to the caller. Returns the job id from whichever
     * call returned.
     */
    public static String addOrUpdateCloudPartner(StorageServer serverInstance, StorageCloudPartnerInfo cloudPartnerJobInfo) throws StorageException {
	String jobId = null;

	try {
	    // First try to add the cloud partner; fall back to updating it
	    jobId = serverInstance.addCloudPartner(cloudPartnerJobInfo);
	} catch (Exception e) {
	    jobId = serverInstance.updateCloudPartner(cloudPartnerJobInfo);
	}
	return jobId;
    }
}
