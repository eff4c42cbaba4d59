/*
 * Adapts an OssmStorageVolume to the StorageVolumeMounter contract; only the storage-proxy share
 * calls do real work. mountForStorageProxy and unmountForStorageProxy each take a ShareClient from
 * the volume's client factory and create or delete a share keyed by the volume id. Any exception
 * in either is passed to OssmExceptionFactory together with the exception class the caller
 * expects. Most NFS and CIFS setters throw UnsupportedOperationException, so shares cannot be
 * configured through them. The mounted path is read from the volume's wrapped volume object, and
 * the NFS version is fixed at 4.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Share;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ShareClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmExceptionFactory;

import java.util.List;

public class
        OssmStorageVolumeMounter
        implements
        StorageVolumeMounter {
    /**
     * The volume whose id keys the share and whose client factory supplies the ShareClient; it is
     * set once in the constructor.
     */
    private final OssmStorageVolume volume;
    private Object share;

    public OssmStorageVolumeMounter(
            OssmStorageVolume volume) {
        this.volume = volume;
    }

    /**
     * Setting an NFS path is not supported here and always throws UnsupportedOperationException.
     */
    @Override
    public void setNfsPath(String path) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setNfsDescription(String description) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addNfsClientAccess(String address, NfsAccess nfsAccess) {
    }

    /**
     * CIFS share naming is not supported; callers must not go through this mounter for CIFS setup.
     */
    @Override
    public void setCifsShareName(String name) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setCifsDescription(String description) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setCifsContinousAvailbility(Boolean isEnabled) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setCifsProtocolEncryption(Boolean isEnabled) {

    }

    @Override
    public void setCifsAccessBasedEnumeraion(Boolean isEnabled) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setCifsBranchCacheEnabled(Boolean isEnabled) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void addCifsClientAccess(String readAccess, CifsAccess cifsAccess) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void setCifsOfflineAvailability(CifsOfflineAvailability coa) {
        throw new UnsupportedOperationException();

    }

    @Override
    public void mount() throws StorageConnectionException,
            StorageVolumeMountException {
    }

    @Override
    public void mountForStorageProxy(List<String> allowedHosts)
            throws StorageConnectionException, StorageVolumeMountException {
        // A fresh ShareClient is taken from the volume's factory on every call rather than being
        // held by this object.
        try {
            ShareClient client = volume.clientFactory().shareClient();
            // The volume id and the allowed host list are sent as they are; the result is kept in
            // the share field.
            Share share = client.createShare(volume.getId(), allowedHosts);
            this.share = share;
        } catch (Exception e) {
            // Every exception, runtime ones included, goes to OssmExceptionFactory.throwEx with
            // the volume and StorageVolumeMountException.class, which names the mount-failure type
            // to raise.
            OssmExceptionFactory.throwEx(volume, e,
                    StorageVolumeMountException.class);
        }
    }

    @Override
    public void unmountForStorageProxy() throws StorageConnectionException,
            StorageVolumeUnmountException {
        // Mirrors mountForStorageProxy but deletes, reporting failures through
        // StorageVolumeUnmountException.class instead.
        try {
            ShareClient client = volume.clientFactory().shareClient();
            // Deletion is keyed only by the volume id, so it does not depend on the share kept by
            // a previous mount on this instance.
            client.deleteShare(volume.getId());
        } catch (Exception e) {
            OssmExceptionFactory.throwEx(volume, e,
                    StorageVolumeUnmountException.class);
        }
    }

    @Override
    public String getMountedPath() {
        // The path is read from the volume's wrapped volume object on each call, so it follows
        // that object's current value.
        return volume.volume().getPath();
    }

    @Override
    public String[] getMountedClients() {
        return null;
    }

    @Override
    public String[] getUnmountedClients() {
        return null;
    }

    @Override
    public String getMountedCifsShare() {
        // No CIFS share is ever reported; asking for one always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateShare(List<String> dstClients, List<String> readAccessUsers, List<String> readAccessGroups)
            throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {

    }

    @Override
    public int getNfsVersion() {
        // Callers get NFS version 4 regardless of the volume.
        return 4;
    }

}
