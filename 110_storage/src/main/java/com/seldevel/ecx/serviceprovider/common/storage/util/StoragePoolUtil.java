/*
 * Picks a storage pool on a server: it narrows the server's pools to the requested ids, then
 * returns the first one, in server order, with enough free space. Separate exceptions tell apart
 * no matching pool and no pool with room.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoragePoolUtil {
    
    public static StoragePool getPoolBySize(String storageName, StorageServer server, long size, String[] storagePoolIds) throws StorageConnectionException, StoragePoolGetException
    {
        StoragePool[] pools = server.getStoragePools();
        List<StoragePool> filteredPools;
        // A null or empty id array makes every pool on the server a candidate.
        if (storagePoolIds == null || storagePoolIds.length == 0) {
            filteredPools = Arrays.asList(pools);
        } else {
            filteredPools = new ArrayList<>();
            // Ids match ignoring case; the break stops a pool being added twice when its id is
            // listed twice, and the result keeps the server's order, not the id order.
            for (StoragePool pool : pools) {
                for (String storagePoolId : storagePoolIds) {
                    if (storagePoolId.equalsIgnoreCase(pool.getId())) {
                        filteredPools.add(pool);
                        break;
                    }
                }
            }
        }
        if (filteredPools.isEmpty()) {
            throw new StoragePoolGetException(storageName, server.getName(), "No resource pool available", null);
        }
        StoragePool pool = null;
        // First fit, not best fit: with free space 10, 50 and 80 and size 20, the pool with 50 is
        // chosen; free space equal to size is enough.
        for (StoragePool filteredPool : filteredPools) {
            if (filteredPool.getFreeSpace() >= size) {
                pool = filteredPool;
                break;
            }
        }
        if (pool == null) {
            throw new StoragePoolGetException(storageName, server.getName(), "No resource pool available with enough free space: " + size, null);
        }
        return pool;
    }

    
    /**
     * Same selection, using the storage object's name in error messages.
     */
    public static StoragePool getPoolBySize(Storage storage, StorageServer server, long size, String[] storagePoolIds) throws StorageConnectionException, StoragePoolGetException
    {
        return getPoolBySize(storage.getName(), server, size, storagePoolIds);
    }
    
}
