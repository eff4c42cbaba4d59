/*
 * Picks the first storage server that a session reports, or returns null when it reports none,
 * through a single static helper that keeps no state.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic.domain;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;

import java.util.List;

public class StorageProviderUtil {
	
	public static com.seldevel.ecx.serviceprovider.common.storage.StorageServer getStorageServer(Storage session) throws StorageConnectionException {
		// Any StorageConnectionException raised by this lookup passes straight to the caller.
		List<StorageServer> storageServerList = session.findAllServers();
		if (storageServerList.size() > 0) {
			return storageServerList.get(0);
		}
		// An empty server list yields null, not an exception, so callers must check for null.
		return null;
	}
	
}
