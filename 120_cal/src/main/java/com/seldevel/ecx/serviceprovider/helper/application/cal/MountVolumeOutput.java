package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;
import java.util.Map;

/**
 * The Class MountVolumeOutput.
 */
public class MountVolumeOutput extends CommandOutput {

    /** The shares. */
    private List<ShareOutputInfo> shares;
    
    /** The mount metadata. */
    private Map<String, Object> mountMetadata;
    
    /** The volumes. */
    private List<VolumeOutputInfo> volumes;
    
    /**
     * The Class VolumeOutputInfo.
     */
    public static class VolumeOutputInfo {
        
        /** The id. */
        private String id;
        
        /** The is success. */
        private boolean isSuccess;
        
        /** The new mount points. */
        private List<String> newMountPoints;
        
        /** The mount points. */
        private List<String> mountPoints;
        
        /** The restore version. */
        private String restoreVersion;
        
        /**
         * Gets the id.
         *
         * @return the id
         */
        public String getId() {
            // Identifies the volume this entry reports on; stays null if the result carried no id.
            return id;
        }
        
        /**
         * Sets the id.
         *
         * @param id the new id
         */
        public void setId(String id) {
            this.id = id;
        }
        
        /**
         * Gets the restore version.
         *
         * @return the restore version
         */
        public String getRestoreVersion() {
            return restoreVersion;
        }

        /**
         * Sets the restore version.
         *
         * @param restoreVersion the new restore version
         */
        public void setRestoreVersion(String restoreVersion) {
            this.restoreVersion = restoreVersion;
        }

        /**
         * Gets the mount points.
         *
         * @return the mount points
         */
        public List<String> getMountPoints() {
            return mountPoints;
        }
        
        /**
         * Sets the mount points.
         *
         * @param mountPoint the new mount points
         */
        public void setMountPoints(List<String> mountPoint) {
            // Stores the caller's list itself, not a copy, so later changes to that list show
            // here; null is kept as given.
            this.mountPoints = mountPoint;
        }
        
        /**
         * Gets the new mount points.
         *
         * @return the new mount points
         */
        public List<String> getNewMountPoints() {
            // Returned as held: may be null, and changes made through it alter this object.
            return newMountPoints;
        }
        
        /**
         * Sets the new mount points.
         *
         * @param newMountPoints the new new mount points
         */
        public void setNewMountPoints(List<String> newMountPoints) {
            this.newMountPoints = newMountPoints;
        }
        
        /**
         * Gets the checks if is success.
         *
         * @return the checks if is success
         */
        public boolean getIsSuccess() {
            // Defaults to false, so an entry whose result never set it reads as a failure. The
            // accessor pair is named getIsSuccess/setIsSuccess, so bean-style mappers see a
            // property called isSuccess; renaming either accessor changes that name.
            return isSuccess;
        }
        
        /**
         * Sets the checks if is success.
         *
         * @param isSuccess the new checks if is success
         */
        public void setIsSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
        
    }
    
    /**
     * The Class ShareOutputInfo.
     */
    public static class ShareOutputInfo {
        
        /** The remote host. */
        private String remoteHost;
        
        /** The share name. */
        private String shareName;
        
        /** The restore version. */
        private String restoreVersion;
        
        /** The is success. */
        private boolean isSuccess;
        
        /** The new mount points. */
        private List<String> newMountPoints;
        
        /** The mount points. */
        private List<String> mountPoints;
        
        /**
         * Gets the remote host.
         *
         * @return the remote host
         */
        public String getRemoteHost() {
            // Together with shareName, tells which share this entry reports on; both stay null
            // when not supplied.
            return remoteHost;
        }
        
        /**
         * Sets the remote host.
         *
         * @param remoteHost the new remote host
         */
        public void setRemoteHost(String remoteHost) {
            this.remoteHost = remoteHost;
        }
        
        /**
         * Gets the share name.
         *
         * @return the share name
         */
        public String getShareName() {
            return shareName;
        }
        
        /**
         * Sets the share name.
         *
         * @param shareName the new share name
         */
        public void setShareName(String shareName) {
            this.shareName = shareName;
        }
        
        /**
         * Gets the restore version.
         *
         * @return the restore version
         */
        public String getRestoreVersion() {
            return restoreVersion;
        }
        
        /**
         * Sets the restore version.
         *
         * @param restoreVersion the new restore version
         */
        public void setRestoreVersion(String restoreVersion) {
            this.restoreVersion = restoreVersion;
        }
        
        /**
         * Gets the checks if is success.
         *
         * @return the checks if is success
         */
        public boolean getIsSuccess() {
            // Same rule as in VolumeOutputInfo: false unless set, and the bean property is named
            // isSuccess.
            return isSuccess;
        }
        
        /**
         * Sets the checks if is success.
         *
         * @param isSuccess the new checks if is success
         */
        public void setIsSuccess(boolean isSuccess) {
            // Stores the flag as given; nothing in this class derives it from the mount point
            // lists.
            this.isSuccess = isSuccess;
        }
        
        /**
         * Gets the new mount points.
         *
         * @return the new mount points
         */
        public List<String> getNewMountPoints() {
            return newMountPoints;
        }
        
        /**
         * Sets the new mount points.
         *
         * @param newMountPoints the new new mount points
         */
        public void setNewMountPoints(List<String> newMountPoints) {
            this.newMountPoints = newMountPoints;
        }
        
        /**
         * Gets the mount points.
         *
         * @return the mount points
         */
        public List<String> getMountPoints() {
            // Returned without copying; callers that change the list change this result.
            return mountPoints;
        }
        
        /**
         * Sets the mount points.
         *
         * @param mountPoints the new mount points
         */
        public void setMountPoints(List<String> mountPoints) {
            this.mountPoints = mountPoints;
        }
        
    }
    
    /**
     * Gets the shares.
     *
     * @return the shares
     */
    public List<ShareOutputInfo> getShares() {
        // Null, not empty, when no shares were set; check before iterating.
        return shares;
    }

    /**
     * Sets the shares.
     *
     * @param shares the new shares
     */
    public void setShares(List<ShareOutputInfo> shares) {
        this.shares = shares;
    }

    /**
     * Gets the mount metadata.
     *
     * @return the mount metadata
     */
    public Map<String, Object> getMountMetadata() {
        // Values are typed Object; callers must cast each one to the type they expect.
        return mountMetadata;
    }

    /**
     * Sets the mount metadata.
     *
     * @param mountMetadata the mount metadata
     */
    public void setMountMetadata(Map<String, Object> mountMetadata) {
        // Keeps the given map reference; no copy is made.
        this.mountMetadata = mountMetadata;
    }
    
    /**
     * Gets the volumes.
     *
     * @return the volumes
     */
    public List<VolumeOutputInfo> getVolumes() {
        // Null, not empty, when no volumes were set; a result may carry shares, volumes, both or
        // neither.
        return volumes;
    }
    
    /**
     * Sets the volumes.
     *
     * @param volumes the new volumes
     */
    public void setVolumes(List<VolumeOutputInfo> volumes) {
        this.volumes = volumes;
    }
    
}
