/*
 * Wraps an OSSM Pool as a storage pool under the server and derives its capacity figures from the
 * pool's raw numbers. Size comes from the estimated capacity in mebibytes. Free space comes from
 * the utilization percentage, and used size is the difference between the two. Adding the dedup
 * and compression savings to the used size gives the pre-reduction size, from which both ratios
 * are computed as strings. The catalog and management records are assembled from these derived
 * values, which are recalculated on each call.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Pool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmStoragePool extends OssmBaseStoragePathObject implements StoragePool, CommonStorageManagementPool {
    private static final Logger logger = LoggerFactory.getLogger(OssmStoragePool.class);
    private final Pool pool;

    public OssmStoragePool(OssmStorageServer server, Pool pool) {
        super(server, StorageObjectType.POOL, pool.getPoolId().toString(), pool.getName());
        this.pool = pool;
    }

    @Override
    public long getFreeSpace() {
        // With size 1000 and 25 percent utilized, this returns 1000 - 250 = 750. The arithmetic is
        // done in float and then truncated to long.
        long totalSize = getSize();
        float pctFree = pool.getPercentUtilized();
        return (long) (totalSize - (totalSize * (pctFree / 100)));
    }

    @Override
    public long getSize() {
        long space = pool.getEstimatedCapacity();
        // Capacity is treated as mebibytes, so 10 becomes 10485760 bytes.
        return Long.valueOf(space) * 1024l * 1024l;
    }

    @Override
    public Boolean isValidSppPool() {
        try {
            String poolNode = pool.getNodeCredentialSpPoolNode();
            // True only for a non-empty node name. Null, empty or an exception from the pool all
            // yield false.
            if ((poolNode != null) && !poolNode.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            logger.info("Failed to check for valid SPP pool", e);
        }
        return false;
    }

    @Override
    public PluginStorageCatalogPool getCatalogObject() {
        PluginStorageCatalogPool poolObj = StorageCatalogUtil.getPoolCatalogObject(this, pool, getStorage(), getServer());
        // The ratio strings are parsed back to double. "Infinity" parses as well, and "1.00" is
        // the floor used for missing or sub-unit ratios.
        poolObj.setCompressionRatio(Double.parseDouble(getCompressionRatio()));
        poolObj.setDeduplicationRatio(Double.parseDouble(getDeduplicationRatio()));
        poolObj.setSize_before_compression(String.valueOf(getSizeBeforeCompression()));
        poolObj.setSize_before_deduplication(String.valueOf(getSizeBeforeDeduplication()));
        return poolObj;
    }

    public String getStoragePoolId() {
        return pool.getPoolId().toString();
    }

    public String getDeduplicationRatio() {
        // Pre-reduction size over used size plus compression saving. With used 100, dedup saving
        // 50 and compression saving 50, the pre-reduction size is 200 and the ratio is 200 / 150 ≈
        // 1.33.
        float dr = (float) getPreReductionSize() / (getUsedSize() + pool.getCompressionSaving());
        // The negated comparison also catches NaN, from 0 / 0, and maps it to "1.00", just like
        // any ratio below 1.
        if (!(dr >= 1.0f)) {
            return "1.00";
        }
        return String.valueOf(dr);
    }

    public String getCompressionRatio() {
        // Pre-reduction size minus dedup saving over used size: with the same numbers (200 - 50) /
        // 100 = 1.5. A used size of 0 gives Infinity, which passes the below-1 check, or NaN, which
        // is reported as "1.00".
        float cr = (float) (getPreReductionSize() - pool.getDedupSaving()) / getUsedSize();
        if (!(cr >= 1.0f)) {
            return "1.00";
        }
        return String.valueOf(cr);
    }

    @Override
    public Long getSizeBeforeCompression() {
        return getUsedSize() + pool.getCompressionSaving();
    }

    @Override
    public Long getSizeBeforeDeduplication() {
        return getUsedSize() + pool.getDedupSaving();
    }

    @Override
    public Boolean isDeduplicationEnabled() {
        return pool.getIsDeduplication();
    }

    @Override
    public Boolean isCompressionEnabled() {
        return pool.getIsCompression();
    }

    @Override
    public void setManagementPoolOptions() {
    }

    @Override
    public Object getManagementPoolObject() {
        StorageManagementPool mgmtPool = new StorageManagementPool();
        mgmtPool.setName(getName());
        mgmtPool.setId(getStoragePoolId());
        mgmtPool.setSizeTotal(getSize());
        mgmtPool.setSizeFree(getFreeSpace());
        // Equals getUsedSize; size and free space are recomputed from the pool on each call.
        mgmtPool.setSizeUsed(getSize() - getFreeSpace());
        mgmtPool.setCompressionRatio(getCompressionRatio());
        mgmtPool.setDeduplicationRatio(getDeduplicationRatio());
        mgmtPool.setCompression(isCompressionEnabled());
        mgmtPool.setDeduplication(isDeduplicationEnabled());
        // The encryption flag goes into a map under the key "enabled".
        Map<String, Object> encryption = new HashMap<String, Object>();
        encryption.put("enabled", pool.getIsEncrption());
        mgmtPool.setEncryption(encryption);
        return mgmtPool;
    }

    public String getPoolType() {
        return pool.getPoolType();
    }

    private long getUsedSize() {
        // With the numbers above, 1000 - 750 = 250.
        return getSize() - getFreeSpace();
    }

    private long getPreReductionSize() {
        // The used size plus both savings, taken as the size before any reduction was applied.
        return getUsedSize() + pool.getDedupSaving() + pool.getCompressionSaving();
    }


}
