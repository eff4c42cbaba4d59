/*
 * Wraps a VsnapShare fetched from a Vsnap server as a generic storage share, with the owning
 * VsnapStorageServer as its path parent. Share details are read from the wrapped object on each
 * call, and the volume is resolved on the same owning server by the share's volume id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;

import java.util.List;

/**
 * Vsnap implementation of a storage share
 *
 */
public class VsnapStorageShare extends BaseStoragePathObject implements StorageShare {

    private VsnapStorageServer server;
    private VsnapShare vshare;

    public VsnapStorageShare(VsnapStorageServer server, VsnapShare vsnapShare) {
        // The primary key joins the server id and the share id; for example, server "s1" and share
        // "9" give "s1.share.9".
        super(StorageObjectType.SHARE, server.getId() + "." + "share" + "." + vsnapShare.getShare_id(),vsnapShare.getShare_id(), vsnapShare.getName(), "vsnap");
        this.server = server;
        this.vshare = vsnapShare;
    }

    @Override
    public StoragePathObject getPathParent() {
        return this.server;
    }

    @Override
    public String getVolumeId() {
        return this.vshare.getVolume_Id();
    }

    /**
     * Resolved by the share's volume id through the owning server.
     */
    @Override
    public StorageVolume getVolume() {
        // as of now we assume share is on same server it belongs to.
        return server.getVsnapStorageVolume(vshare.getVolume_Id());
    }

    @Override
    public String getShareName() {
        return this.vshare.getName();
    }

    /**
     * Returns the share name, the same value that getShareName returns.
     */
    @Override
    public String getSharePath() {
        return this.vshare.getName();
    }

    /**
     * Both this method and isShareReadOnly read the share options, which must be present.
     */
    @Override
    public List<String> getAllowedHosts() {
        return this.vshare.getShare_options().getAllowed_hosts();
    }

    @Override
    public boolean isShareReadOnly() {
        return this.vshare.getShare_options().getRead_only();
    }

}
