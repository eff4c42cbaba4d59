package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

/**
 * Builds StorageSnapshot objects for a given list of storage servers.
 */
public interface StorageSnapshotLoader {
	
	/**
	 * Returns a list of StorageSnapshot objects for a specified list of StorageServer
	 * @param servers
	 * @return
	 */
    List<StorageSnapshot> getSnapshotsForServers(List<StorageServer> servers);	

}
