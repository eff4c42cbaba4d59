/*
 * Holds everything known about one block-level backup target. This covers the storage objects
 * behind it, where and how it is mounted, the layout of the volume on it, and the destination
 * resource it maps to. It also collects error text for that target. The data fields are set and
 * read through plain accessors with nothing derived between them, so any of them may still be null
 * or unset when read. The error text is gathered in a holder owned by this instance that callers
 * append to, read and clear.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ErrorMessages;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * No field depends on another, so callers decide which groups to fill; a mount-related caller and
 * a volume-layout caller can each fill only their own part.
 */
public class BliBackupTargetInfo {
    private StorageCatalogVolume storageCatalogVolume;
    private StorageVolume storageVolume;
    private StorageServer storageServer;
    private Storage storage;
    private StorageSnapshot storageSnapshot;
    private String mountedPath;
    private String remoteHost;
    /**
     * Filled only through setRemoteHostAddresses, which builds a fresh insertion-ordered set;
     * until then it stays null.
     */
    private Set<String> remoteHostAddresses;
    private String shareName;
    private String initiatorName;
    /**
     * Typed as Object, so this class fixes no shape for the mount details and readers must cast to
     * whatever the writer stored.
     */
    private Object mountMetadata;
    private String volumeType;
    /**
     * Starts false for a new instance and changes only through setMounted.
     */
    private boolean mounted;

    private String volumeName;
    private String lvName;
    private String vgName;
    private String fsType;
    private String volumeSerialNo;
    private List<VolumeInfo.DiskInfo> disks;
    /**
     * Like mountMetadata, an untyped slot whose concrete type is agreed between writer and reader.
     */
    private Object volumeMetadata;

    private String destinationResourceId;
    private String destiantionResourceType;

    /**
     * Final and created with the instance, so each target keeps its own error buffer; it is never
     * replaced, only appended to or cleared.
     */
    private final ErrorMessages errorMessage = new ErrorMessages();

    public StorageCatalogVolume getStorageCatalogVolume() {
        return storageCatalogVolume;
    }

    public void setStorageCatalogVolume(
            StorageCatalogVolume storageCatalogVolume) {
        this.storageCatalogVolume = storageCatalogVolume;
    }

    public StorageVolume getStorageVolume() {
        return storageVolume;
    }

    public void setStorageVolume(StorageVolume storageVolume) {
        this.storageVolume = storageVolume;
    }

    public StorageServer getStorageServer() {
        return storageServer;
    }

    public void setStorageServer(StorageServer storageServer) {
        this.storageServer = storageServer;
    }

    public Storage getStorage() {
        return storage;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    public StorageSnapshot getStorageSnapshot() {
        return storageSnapshot;
    }

    public void setStorageSnapshot(StorageSnapshot storageSnapshot) {
        this.storageSnapshot = storageSnapshot;
    }

    public String getMountedPath() {
        return mountedPath;
    }

    public void setMountedPath(String mountedPath) {
        this.mountedPath = mountedPath;
    }

    public Object getMountMetadata() {
        return mountMetadata;
    }

    public void setMountMetadata(Object mountMetadata) {
        this.mountMetadata = mountMetadata;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public String getVolumeType() {
        return volumeType;
    }

    public void setVolumeType(String volumeType) {
        this.volumeType = volumeType;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public String getLvName() {
        return lvName;
    }

    public void setLvName(String volumeLvName) {
        this.lvName = volumeLvName;
    }

    public String getVgName() {
        return vgName;
    }

    public void setVgName(String vgName) {
        this.vgName = vgName;
    }

    public String getFsType() {
        return fsType;
    }

    public void setFsType(String fsType) {
        this.fsType = fsType;
    }

    public String getVolumeSerialNo() {
        return volumeSerialNo;
    }

    public void setVolumeSerialNo(String volumeSerialNo) {
        this.volumeSerialNo = volumeSerialNo;
    }

    /**
     * Returns the same list that was passed to setDisks, so edits through either reference are
     * seen by both.
     */
    public List<VolumeInfo.DiskInfo> getDisks() {
        return disks;
    }

    /**
     * Stores the caller's list reference as is, without copying or checking for null.
     */
    public void setDisks(List<VolumeInfo.DiskInfo> disks) {
        this.disks = disks;
    }

    public Object getVolumeMetadata() {
        return volumeMetadata;
    }

    public void setVolumeMetadata(Object volumeMetadata) {
        this.volumeMetadata = volumeMetadata;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public Set<String> getRemoteHostAddresses() {
        return remoteHostAddresses;
    }

    /**
     * Copies into a new LinkedHashSet, which drops duplicates and keeps first-seen order. For
     * example, ["a", "b", "a"] is stored as ["a", "b"]. Later changes to the passed collection do
     * not reach this set, but a null argument throws NullPointerException.
     */
    public void setRemoteHostAddresses(Collection<String> remoteHostAddresses) {
        this.remoteHostAddresses = new LinkedHashSet<String>(remoteHostAddresses);
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public boolean isMounted() {
        return mounted;
    }

    public void setMounted(boolean mounted) {
        this.mounted = mounted;
    }

    public String getDestinationResourceId() {
        return destinationResourceId;
    }

    public void setDestinationResourceId(String destinationResourceId) {
        this.destinationResourceId = destinationResourceId;
    }

    public String getDestiantionResourceType() {
        return destiantionResourceType;
    }

    public void setDestiantionResourceType(String destiantionResourceType) {
        this.destiantionResourceType = destiantionResourceType;
    }

    /**
     * Reads whatever the error holder has gathered since it was created or last cleared.
     */
    public String getLastErrorMessage() {
        return errorMessage.getErrorMessages();
    }

    /**
     * Adds to the earlier error text rather than replacing it, so several failures for one target
     * can be reported together.
     */
    public void appendToLastErrorMessage(String message) {
        errorMessage.appendErrorMessage(message);
    }

    /**
     * Empties the error holder, so the next getLastErrorMessage reflects only messages appended
     * after this call.
     */
    public void clearAllMessages() {
        errorMessage.clearAllMessages();
    }
}
