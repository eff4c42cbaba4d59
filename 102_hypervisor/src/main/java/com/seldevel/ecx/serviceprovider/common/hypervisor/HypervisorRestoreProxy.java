/*
 * Declares a restore proxy for hypervisor virtual machines, together with the value types its
 * callers pass around. Implementations restore through a HypervisorBackupVmUpdater and a Storage
 * provider, copy a VM's configuration files, update disk and host name mapping information, and
 * remove the proxy VM. VmInfo carries one VM's identity and job session data, DiskInfo describes
 * one disk and where its data lives, and RestoreResult is the type that restore returns.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;

import java.util.Collection;
import java.util.List;

public interface HypervisorRestoreProxy
{
    List<String> getAddresses();
    RestoreResult restore(HypervisorBackupVmUpdater vmUpdater, Storage storage);
    void removeVm();
    String getName();
    String getId();
    void setVmId(HypervisorVirtualMachine newVmId);

    /**
     * Provides list of virtual disk id's, virtual disk name and the virtual disk size
     */
    void updateDiskInfo(Collection<DiskInfo> diskInfo);
    void updateEsxHostnameMapping();

    /**
     * The constructor sets the name, id, job session, selection, datacenter key, uuid and volume
     * ids once. Disk info can be replaced later through updateDiskInfo. The management server key
     * stays null and isVmc stays false until their setters are called.
     */
    public static class VmInfo
    {
        private final String                  name;
        private final String                  id;
        private final long jobSessionId;
        private final String                  sessionId;
        private final String                  selection;
        private       Collection<DiskInfo>    diskInfo;
        private final String                  datacenterKey;
        private       String                  hypervisorManagmentServerKey;
        private final String uuid;
        private boolean isVmc;
        /**
         * The caller's list reference is stored without copying, so any later change the caller
         * makes to that list shows through getStorageVolIds.
         */
        private List<String> storageVolIds;

        public VmInfo(String name, String id, long jobSessionId, String sessionId, String selection, Collection<DiskInfo> diskInfo, String datacenterKey, String uuid, List<String> storageVolIds)
        {
            this.name = name;
            this.id = id;
            this.jobSessionId = jobSessionId;
            this.sessionId = sessionId;
            this.selection = selection;
            this.diskInfo = diskInfo;
            this.datacenterKey = datacenterKey;
            this.uuid = uuid;
            this.storageVolIds = storageVolIds;
        }

        public String getUuid() { return uuid; }


        public String getName()
        {
            return name;
        }

        public String getId()
        {
            return id;
        }

        public long getJobSessionId()
        {
            return jobSessionId;
        }

        public String getSessionId()
        {
            return sessionId;
        }

        public String getSelection()
        {
            return selection;
        }

        public Collection<DiskInfo> getDiskInfo()
        {
            return diskInfo;
        }

        public void updateDiskInfo(Collection<DiskInfo> updatedDiskInfo)
        {
            this.diskInfo = updatedDiskInfo;
        }

        public String getDatacenterKey()
        {
            return datacenterKey;
        }

        public String getHypervisorManagmentServerKey()
        {
            return hypervisorManagmentServerKey;
        }

        public void setHypervisorManagmentServerKey(String hypervisorManagmentServerKey)
        {
            this.hypervisorManagmentServerKey = hypervisorManagmentServerKey;
        }

        public void setVmc (boolean vmc)  { isVmc = vmc; }
        public boolean isVmc ()           { return isVmc;}

        public List<String> getStorageVolIds () {return storageVolIds;}
    }

    public static class DiskInfo
    {
        private final String uuid;
        private final HypervisorVolume volume;
        private final long sizeBytes;
        private final String storagePath;
        private final String volumeFolder;
        private String sourcePath;
        private final String storageHost;
        private final String storageShare;

        /**
         * Sets sourcePath and leaves volumeFolder null; createWithVolumeFolder does the reverse,
         * so a disk made by either factory carries at most one of the two locations.
         */
        public static DiskInfo createWithSourcePath(String uuid, HypervisorVolume volume, String sourcePath, long sizeBytes, String storagePath, String storageHost, String storageShare)
        {
            return new DiskInfo(uuid, volume, null, sourcePath, sizeBytes, storagePath, storageHost, storageShare);
        }

        public static DiskInfo createWithVolumeFolder(String uuid, HypervisorVolume volume, String volumeFolder, long sizeBytes, String storagePath, String storageHost, String storageShare)
        {
            return new DiskInfo(uuid, volume, volumeFolder, null, sizeBytes, storagePath, storageHost, storageShare);
        }

        /**
         * The parameter order is volumeFolder and then sourcePath, and each factory passes null in
         * the slot it does not use, so keep that order when adding arguments.
         */
        private DiskInfo(String uuid, HypervisorVolume volume, String volumeFolder, String sourcePath, long sizeBytes, String storagePath, String storageHost, String storageShare)
        {
            this.uuid          = uuid;
            this.volume       = volume;
            this.sizeBytes    = sizeBytes;
            this.storagePath  = storagePath;
            this.volumeFolder = volumeFolder;
            this.storageHost = storageHost;
            this.storageShare = storageShare;
            this.sourcePath = sourcePath;
        }

        public String getUuid()
        {
            return uuid;
        }

        public HypervisorVolume getVolume()
        {
            return volume;
        }

        public long getSizeBytes()
        {
            return sizeBytes;
        }

        public String getStoragePath()
        {
            return storagePath;
        }

        public String getVolumeFolder()
        {
            return volumeFolder;
        }

        public String getSourcePath()
        {
            return sourcePath;
        }

        public String getStorageHost()
        {
            return storageHost;
        }

        public String getStorageShare()
        {
            return storageShare;
        }
    }

    /**
     * Has no fields or methods, so a returned instance carries no restore details.
     */
    public static class RestoreResult
    {
    }

    /**
     * Takes the VM's id, uuid and file names, the target datacenter, datastore key and path, and a
     * temporary directory, plus the storage provider, a service handle and an application helper,
     * and returns a String.
     */
    String copyConfigFiles(
            String virtualMachineId,
            long jobSessionId,
            List<String> vmFileNames,
            String tempDirectory,
            String datacenterKey,
            String datastoreKey,
            String datastorePath,
            boolean skipAllTypeProtectedLicense,
            Storage storageServiceProvider,
            String serviceHandle,
            ApplicationUtils applicationUtils,
            String vmUUID);
}
