/*
 * Declares the contract for a backup target volume handler together with the small value types
 * passed through it. Callers bundle size, loop, sync-write, allowed IPs, volume key and AD user
 * names into TargetOptions, and persistent-mount and path settings into MountOptions. These feed
 * the setup, mount, unmount and cleanup methods. mountTargetVolume yields a BliBackupTargetInfo of
 * the same type that unMountTargetVolume takes, and a ResourceToken from generateResourceToken has
 * the type releaseResourceToken accepts.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Collection;

public interface BackupTargetVolumeHandler {
    /**
     * Read-only holder: every field is set once in the constructor and only exposed through
     * getters.
     */
    public static class TargetOptions {
        /**
         * The constructor always overwrites this and loop, so a null argument makes the getter
         * return null rather than 0.
         */
        private Long requiredSize = 0L;
        private Integer loop = 0;
        private boolean syncWrite;
        private Collection<String> allowedIps;
        private String volumeKey;
        private java.util.Set<String> activeDirectoryUserNames;

        public TargetOptions(Long requiredSize, Integer loop, boolean syncWrite,
                Collection<String> allowedIps, String volumeKey, java.util.Set<String> adUserNames) {
            this.requiredSize = requiredSize;
            this.loop = loop;
            this.syncWrite = syncWrite;
            this.allowedIps = allowedIps;
            this.volumeKey = volumeKey;

            this.activeDirectoryUserNames = adUserNames;
        }

        public Long getRequiredSize() {
            return requiredSize;
        }

        public Integer getLoop() {
            return loop;
        }

        public boolean isSyncWrite() {
            return syncWrite;
        }

        public Collection<String> getAllowedIps() {
            return allowedIps;
        }

        public String getVolumeKey() {
            return volumeKey;
        }

        public java.util.Set<String> getActiveDirectoryUserNames() {
            return activeDirectoryUserNames;
        }
    }
    public static class MountOptions {
        private boolean persistentMount;
        /**
         * Typed as Object, so any consumer must cast it to whatever type it expects.
         */
        private Object mountedPathOptions;

        public MountOptions(boolean persistentMount, Object mountedPathOptions) {
            this.persistentMount = persistentMount;
            this.mountedPathOptions = mountedPathOptions;
        }

        public boolean isPersistentMount() {
            return persistentMount;
        }

        public Object getMountedPathOptions() {
            return mountedPathOptions;
        }
    }

    /**
     * Wraps only a key string, with no other state.
     */
    public static class BackupTargetInputInfo {
        private String key;

        public BackupTargetInputInfo(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Pairs a key with the BliBackupTargetInfo describing where the backup target is.
     */
    public static class BackupTargetOutputInfo {
        private String key;
        private BliBackupTargetInfo bliBackupTargetInfo;

        public BackupTargetOutputInfo(String key, BliBackupTargetInfo bliBackupTargetInfo) {
            this.key = key;
            this.bliBackupTargetInfo = bliBackupTargetInfo;
        }

        public String getKey() {
            return key;
        }

        public BliBackupTargetInfo getBliBackupTargetInfo() {
            return bliBackupTargetInfo;
        }
    }

    public abstract void init(TaskContext task);
    /**
     * The boolean it returns has the same type as the isNewDestRequired flag of the three-argument
     * setupTargetVolume, so it can be passed straight through.
     */
    public abstract boolean isNewDestinationRequired(VolumeInfo sourceInfo);
    public abstract StorageServer getTargetVolumeStorageServer(TargetOptions targetOptions, TaskContext task);
    public abstract void setupTargetVolume(TargetOptions targetOptions, TaskContext task);
    /**
     * Same as the two-argument overload but with the new-destination decision supplied by the
     * caller.
     */
    public abstract void setupTargetVolume(TargetOptions targetOptions, TaskContext task, boolean isNewDestRequired);
    public abstract  BliBackupTargetInfo mountTargetVolume(AppServerInfo appServerInfo, MountOptions mountOptions,
            TaskContext task);
    /**
     * Takes a BliBackupTargetInfo, such as the one returned by mountTargetVolume.
     */
    public abstract void unMountTargetVolume(AppServerInfo appServerInfo, BliBackupTargetInfo bliBackupTargetInfo,
            TaskContext task);
    public abstract void cleanupTargetVolume(TaskContext task);
    public abstract String getStorageId();
    public abstract ResourceToken generateResourceToken(AppServerInfo appServerInfo, SourceInstanceInfo sourceInstanceInfo);
    /**
     * Accepts a ResourceToken, such as the one produced by generateResourceToken.
     */
    public abstract void releaseResourceToken(ResourceToken appServerInfo);
    public abstract BliBackupTargetInfo getBliBackupTargetInfo();
    /**
     * Looks up target info from a volume key, such as the one carried in TargetOptions.
     */
    public abstract BliBackupTargetInfo loadBackupTargetVolume(String volumeKey, TaskContext task);
}
