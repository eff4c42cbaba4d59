/*
 * Adapts one vSnap pool record to the storage-pool, catalog and management-pool views, with the
 * owning server as its path parent. The record holds sizes, times and ratios as strings, so each
 * getter parses them on every call. A null size usually reads as 0, but getSize turns any parse
 * failure into 0. getManagementPoolObject copies the record into a new StorageManagementPool and
 * replaces missing fields with false, 0 or a disabled encryption map.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPool;

import java.util.HashMap;
import java.util.Map;

public class VsnapStoragePool extends BaseStoragePathObject implements StoragePool, CommonStorageManagementPool {
    private VsnapStorageServer storageServer;
    private VsnapPool pool;

    public VsnapStoragePool(VsnapStorageServer serverObj, VsnapPool poolObj) {
        // The path id is the server id, the word pool and the pool id joined by dots, so server
        // "s1" and pool "5" give "s1.pool.5".
        super(StorageObjectType.POOL, serverObj.getId() + "." + "pool" + "." + poolObj.getStoragePool_id(),
                poolObj.getStoragePool_id(), poolObj.getName(), "vsnap");
        this.storageServer = serverObj;
        this.pool = poolObj;
    }

    @Override
    public StoragePathObject getPathParent() {
        return storageServer;
    }

    @Override
    public long getFreeSpace() {
        String free_Size = pool.getSize_free();
        // A null free size reads as 0, and any other value must parse as a long.
        long freeSize = free_Size != null ? Long.parseLong(free_Size) : 0;
        return freeSize;
    }

    @Override
    public long getSize() {
        long size = 0;
        // Any failure to parse the total, null included, leaves the size at 0.
        try {
            size = Long.parseLong(pool.getSize_total());
        } catch (Exception e) {

        }
        return size;
    }

    @Override
    public PluginStorageCatalogPool getCatalogObject() {
        PluginStorageCatalogPool poolObj = StorageCatalogUtil.getPoolCatalogObject(this, this.pool, getStorage(), getServer());
        // The ratios are parsed to doubles for the catalog, while the two size-before values pass
        // through as the record's strings.
        poolObj.setCompressionRatio(Double.parseDouble(pool.getCompression_ratio()));
        poolObj.setDeduplicationRatio(Double.parseDouble(pool.getDeduplication_ratio()));
        poolObj.setSize_before_compression(pool.getSize_before_compression());
        poolObj.setSize_before_deduplication(pool.getSize_before_deduplication());
        return poolObj;
    }

    @Override
    public String getStoragePoolId() {
        return pool.getStoragePool_id();
    }

    public String getDeduplicationRatio() {
        return pool.getDeduplication_ratio();
    }

    public String getCompressionRatio() {
        return pool.getCompression_ratio();
    }

    @Override
    public Long getSizeBeforeCompression() {
        // A null value becomes 0 and is returned boxed as a Long.
        long sizeBeforeCompression = pool.getSize_before_compression() != null ? Long.parseLong(pool.getSize_before_compression()) : 0;
        return sizeBeforeCompression;
    }

    @Override
    public Long getSizeBeforeDeduplication() {
        long sizeBeforeCompression = pool.getSize_before_deduplication() != null ? Long.parseLong(pool.getSize_before_deduplication()) : 0;
        return sizeBeforeCompression;
    }

    @Override
    public Boolean isDeduplicationEnabled() {
        // The record's Boolean is returned as is and may be null, while getManagementPoolObject
        // maps null to false.
        return pool.getDeduplication();
    }

    @Override
    public Boolean isCompressionEnabled() {
        return pool.getCompression();
    }

    @Override
    public void setManagementPoolOptions() {

    }

    @Override
    public Object getManagementPoolObject() {
        StorageManagementPool mgmtPool = new StorageManagementPool();

        boolean compression = pool.getCompression() != null ? pool.getCompression().booleanValue() : false;
        mgmtPool.setCompression(compression);
        mgmtPool.setCompressionRatio(pool.getCompression_ratio());
        // The creation and update times are copied without scaling, whereas the replica partner
        // multiplies its times by 1000.
        long timeCreated = pool.getTime_created() != null ? Long.parseLong(pool.getTime_created()) : 0;
        mgmtPool.setCreationTime(timeCreated);
        boolean deduplication = pool.getDeduplication() != null ? pool.getDeduplication().booleanValue() : false;
        mgmtPool.setDeduplication(deduplication);
        mgmtPool.setDeduplicationRatio(pool.getDeduplication_ratio());
        Map<String, Object> encryption;
        // The record's own encryption map is passed on when it exists; otherwise a new map holding
        // only enabled=false stands in.
        if (pool.getEncryption() != null) {
            encryption = pool.getEncryption();
        } else {
            encryption = new HashMap<String, Object>();
            encryption.put("enabled", false);
        }

        mgmtPool.setEncryption(encryption);
        mgmtPool.setDisks(pool.getDisks());
        mgmtPool.setName(pool.getName());
        mgmtPool.setPoolType(pool.getPool_type());
        mgmtPool.setResourceType("StoragePool");
        long sizeFree = pool.getSize_free() != null ? Long.parseLong(pool.getSize_free()) : 0;
        mgmtPool.setSizeFree(sizeFree);
        long sizeTotal = pool.getSize_total() != null ? Long.parseLong(pool.getSize_total()) : 0;
        mgmtPool.setSizeTotal(sizeTotal);
        long sizeUsed = pool.getSize_used() != null ? Long.parseLong(pool.getSize_used()) : 0;
        mgmtPool.setSizeUsed(sizeUsed);
        mgmtPool.setStatus(pool.getStatus());
        int diskGroupSize = pool.getDiskgroup_size() != null ? Integer.parseInt(pool.getDiskgroup_size()) : 0;
        mgmtPool.setDiskgroupSize(diskGroupSize);
        mgmtPool.setId(pool.getStoragePool_id());
        // The storage id and the storage server id are both the server id, which matches the
        // provider reporting one server per storage under the same id.
        mgmtPool.setStorageId(storageServer.getId());
        mgmtPool.setStorageServerId(storageServer.getId());
        mgmtPool.setStorageType("vsnap");
        long updateTime = pool.getTime_updated() != null ? Long.parseLong(pool.getTime_updated()) : 0;
        mgmtPool.setUpdatedTime(updateTime);
        mgmtPool.setHealth(pool.getHealth());

        // Max streams is copied only when present, so otherwise the StorageManagementPool keeps
        // whatever default it has.
        if (pool.getMaxStreams() != null) {
            mgmtPool.setMaxStreams(pool.getMaxStreams());
        }

        // A null size before compression or deduplication becomes 0, and any other value must
        // parse as a long.
        long sizeBeforeCompression = pool.getSize_before_compression() != null ? Long.parseLong(pool.getSize_before_compression()) : 0;
        mgmtPool.setSizeBeforeCompression(sizeBeforeCompression);
        long sizeBeforeDeduplication = pool.getSize_before_deduplication() != null ? Long.parseLong(pool.getSize_before_deduplication()) : 0;
        mgmtPool.setSizeBeforeDeduplication(sizeBeforeDeduplication);

        return mgmtPool;
    }

}
