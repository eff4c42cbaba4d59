/*
 * Exposes the cache and deduplication-table sizes reported by a Vsnap server as a generic storage
 * stats object. Each size arrives as text in VsnapStats and is parsed into a long on every call,
 * with a missing value reported as 0.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStats;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStats;

public class VsnapStorageStats extends BaseStoragePathObject implements StorageStats {

    VsnapStorageServer server;
    /**
     * Raw stats as fetched; every getter reads from this object, so it must not be null.
     */
    VsnapStats stats = null;
    public static String VSNAPSTATS = "vsnapstats";

    public VsnapStorageStats(StorageServer server, VsnapStats stats ) {
        // The key joins the server id, ".vsnapstats" and the server id again; the id and name are
        // the server's own.
        super(StorageObjectType.STATS,  server.getId() + "." + VSNAPSTATS + server.getId(), server.getId(),
                server.getName(), "vsnap");
        this.stats = stats;
        // Only a VsnapStorageServer is kept; for any other StorageServer the field is null, and so
        // is the result of getPathParent.
        this.server = (server instanceof VsnapStorageServer) ? (VsnapStorageServer) server : null;
    }

    @Override
    public StoragePathObject getPathParent() {
        return this.server;
    }

    @Override
    public Long getSizeArcMax() {
        // A null value becomes 0, while a non-numeric string throws NumberFormatException; the
        // other size getters follow the same rule.
        long arcSize = (stats.getSize_arc_max() != null) ? Long.parseLong(stats.getSize_arc_max()) : 0 ;      
        return arcSize;
    }

    @Override
    public Long getSizeArcUsed() {

        long arcUsedSize = (stats.getSize_arc_used() != null? Long.parseLong(stats.getSize_arc_used()) : 0);       
        return arcUsedSize;
    }

    @Override
    public Long getZfsArcMetaMax() {              
        long zfsMetaMaxSize = (stats.getSize_zfs_arc_meta_max() != null? Long.parseLong(stats.getSize_zfs_arc_meta_max()) : 0);      
        return zfsMetaMaxSize;
    }

    @Override
    public Long getZfsArhMetaUsed() {
        long zfsArcMetaUsedSize = (stats.getSize_zfs_arc_meta_used() != null ? Long.parseLong(stats.getSize_zfs_arc_meta_used()) : 0);        
        return zfsArcMetaUsedSize;
    }

    @Override
    public Long getSizeDdtCore() {
        long ddtCoreSize = (stats.getSize_ddt_core() != null) ?Long.parseLong(stats.getSize_ddt_core()):0;
        return ddtCoreSize;
    }

    @Override
    public Long getSizeDdtDis() {
        long ddtDiskSize = (stats.getSize_ddt_disk() != null)?Long.parseLong(stats.getSize_ddt_disk()):0;        
        return ddtDiskSize;
    } 

}
