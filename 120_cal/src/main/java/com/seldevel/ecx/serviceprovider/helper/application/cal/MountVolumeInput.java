/*
 * Builds the request for the mount command, which can carry three kinds of items: volumes with
 * their disk layout, network shares with their own login data, and targets described by address,
 * iqn and SSH credentials. A single ApplicationOptions object adds settings for the whole mount.
 * The request always reports type full and a null sub type. The nested types are plain holders
 * that keep lists and objects by reference, and any unset field stays null, or false for a
 * boolean.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;

import java.util.List;

public class MountVolumeInput extends CommandInput {

    /**
     * Describes one target by type, a single address, a list of addresses, an iqn and SSH
     * credentials. address and addresses are separate fields, and setting one does not change the
     * other.
     */
    public static class TargetInfo {

        /**
         * Explicit no-argument constructor with an empty body; the object is filled only through
         * its setters.
         */
        public TargetInfo() {
        }

        private String type;
        private String address;
        private List<String> addresses;
        private String iqn;
        /**
         * Uses the SshCredentials type nested in ApplicationCredentials, the same type that
         * ShareMountInputInfo carries.
         */
        private ApplicationCredentials.SshCredentials sshCredential;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getIqn() {
            return iqn;
        }

        public void setIqn(String iqn) {
            this.iqn = iqn;
        }

        public List<String> getAddresses() {
            return addresses;
        }

        public void setAddresses(List<String> addresses) {
            this.addresses = addresses;
        }

        public ApplicationCredentials.SshCredentials getSshCredential() {
			return sshCredential;
		}

		public void setSshCredential(
				ApplicationCredentials.SshCredentials sshCredential) {
			this.sshCredential = sshCredential;
		}

		
    }

    /**
     * Describes one volume to mount by id, mount points, restore version, names, file system type,
     * serial number, parent disks and untyped metadata.
     */
    public static class VolumeMountInputInfo {
        private String id;
        /**
         * mountPoints and newMountPoints are independent lists; nothing here ties their sizes or
         * order together, so any pairing is up to the code that reads them.
         */
        private List<String> mountPoints;
        private List<String> newMountPoints;
        private String restoreVersion;

        private String name;
        private String lvName;
        private String vgName;
        private String fsType;
        private String volumeSerialNo;
        /**
         * Each entry names a parent disk, a partition and a partition type as text.
         */
        private List<ParentDiskInfo> disks;

        /**
         * Held as Object so any structure can travel with the volume; readers must cast to the
         * type they expect.
         */
        private Object volumeMetadata;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<String> getMountPoints() {
            return mountPoints;
        }

        public void setMountPoints(List<String> mountPoints) {
            this.mountPoints = mountPoints;
        }

        public List<String> getNewMountPoints() {
            return newMountPoints;
        }

        public void setNewMountPoints(List<String> newMountPoints) {
            this.newMountPoints = newMountPoints;
        }

        public String getRestoreVersion() {
            return restoreVersion;
        }

        public void setRestoreVersion(String restoreVersion) {
            this.restoreVersion = restoreVersion;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLvName() {
            return lvName;
        }

        public void setLvName(String lvName) {
            this.lvName = lvName;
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

        public List<ParentDiskInfo> getDisks() {
            return disks;
        }

        public void setDisks(List<ParentDiskInfo> disks) {
            this.disks = disks;
        }

        public Object getVolumeMetadata() {
            return volumeMetadata;
        }

        public void setVolumeMetadata(Object volumeMetadata) {
            this.volumeMetadata = volumeMetadata;
        }
    }

    /**
     * Plain text triple of parent disk, partition and partition type; no field is parsed or
     * checked.
     */
    public static class ParentDiskInfo {
        private String parentDisk;
        private String partition;
        private String partitionType;

        public String getParentDisk() {
            return parentDisk;
        }

        public void setParentDisk(String parentDisk) {
            this.parentDisk = parentDisk;
        }

        public String getPartition() {
            return partition;
        }

        public void setPartition(String partition) {
            this.partition = partition;
        }

        public String getPartitionType() {
            return partitionType;
        }

        public void setPartitionType(String partitionType) {
            this.partitionType = partitionType;
        }
    }

    /**
     * Settings for the whole mount rather than for one volume or share; a request holds at most
     * one of these objects.
     */
    public static class ApplicationOptions {
        private boolean overwriteExistingMountPoints;

        private String mountPointRename;

        /**
         * requiresMountedPath and enableClusterSupport are Strings, not booleans, so their values
         * are passed on as text and may be null. The two primitive flags default to false instead.
         */
        private String requiresMountedPath;

        private String enableClusterSupport;

        private boolean persistentMount;

        /**
         * Untyped, like volumeMetadata; its structure is not defined in this class.
         */
        private Object mountedPathOptions;

		public boolean isOverwriteExistingMountPoints() {
			return overwriteExistingMountPoints;
		}

		public void setOverwriteExistingMountPoints(
				boolean overwriteExistingMountPoints) {
			this.overwriteExistingMountPoints = overwriteExistingMountPoints;
		}

		public String getMountPointRename() {
			return mountPointRename;
		}

		public void setMountPointRename(String mountPointRename) {
			this.mountPointRename = mountPointRename;
		}

		public String getRequiresMountedPath() {
			return requiresMountedPath;
		}

		public void setRequiresMountedPath(String requiresMountedPath) {
			this.requiresMountedPath = requiresMountedPath;
		}

		public String getEnableClusterSupport() {
			return enableClusterSupport;
		}

		public void setEnableClusterSupport(String enableClusterSupport) {
			this.enableClusterSupport = enableClusterSupport;
		}

		public boolean isPersistentMount() {
			return persistentMount;
		}

		public void setPersistentMount(boolean persistentMount) {
			this.persistentMount = persistentMount;
		}

		public Object getMountedPathOptions() {
			return mountedPathOptions;
		}

		public void setMountedPathOptions(Object mountedPathOptions) {
			this.mountedPathOptions = mountedPathOptions;
		}
    }

    /**
     * Describes one network share to mount: its type, remote host and that host's addresses, share
     * name, current and new mount points, restore version, and login data. The login data is held
     * three ways: a username and password pair, a Credentials object and SshCredentials.
     */
    public static class ShareMountInputInfo {
        private List<String> mountPoints;
        private List<String> newMountPoints;
        private String shareType;
        /**
         * remoteHost and remoteHostAddresses are kept apart, just as address and addresses are in
         * TargetInfo.
         */
        private String remoteHost;
        private List<String> remoteHostAddresses;
        private String shareName;
        private String username;
        /**
         * username and password are separate from the credentials object, and setting one does not
         * fill the other.
         */
        private String password;
        private String restoreVersion;
        private ApplicationCredentials.Credentials credentials;
        private ApplicationCredentials.SshCredentials sshCredential;

        public List<String> getMountPoints() {
            return mountPoints;
        }

        public void setMountPoints(List<String> mountPoints) {
            this.mountPoints = mountPoints;
        }

        public List<String> getNewMountPoints() {
            return newMountPoints;
        }

        public void setNewMountPoints(List<String> newMountPoints) {
            this.newMountPoints = newMountPoints;
        }

        public String getShareType() {
            return shareType;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public String getRemoteHost() {
            return remoteHost;
        }

        public void setRemoteHost(String remoteHost) {
            this.remoteHost = remoteHost;
        }

        public String getShareName() {
            return shareName;
        }

        public void setShareName(String shareName) {
            this.shareName = shareName;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRestoreVersion() {
            return restoreVersion;
        }

        public void setRestoreVersion(String restoreVersion) {
            this.restoreVersion = restoreVersion;
        }

		public List<String> getRemoteHostAddresses() {
			return remoteHostAddresses;
		}

		public void setRemoteHostAddresses(List<String> remoteHostAddresses) {
			this.remoteHostAddresses = remoteHostAddresses;
		}

		public ApplicationCredentials.SshCredentials getSshCredential() {
			return sshCredential;
		}

		public void setSshCredential(ApplicationCredentials.SshCredentials sshCredential) {
			this.sshCredential = sshCredential;
		}

		public ApplicationCredentials.Credentials getCredentials() {
			return credentials;
		}

		/**
		 * Named setCredential, in the singular, unlike the getter getCredentials; callers must use
		 * this exact name.
		 */
		public void setCredential(ApplicationCredentials.Credentials credentials) {
			this.credentials = credentials;
		}
    }

    /**
     * One options object for the whole request; the shares, volumes and targets lists below each
     * describe separate items, and any of them may be null.
     */
    private ApplicationOptions applicationOptions;
    private List<ShareMountInputInfo> shares;
    private List<VolumeMountInputInfo> volumes;
    private List<TargetInfo> targets;

    /**
     * Final, with fixed values and no setters, so every request reports type full and a null sub
     * type.
     */
    private final String type = "full";
    private final String subType = null;

    public MountVolumeInput() {
        super();
        // Sets the inherited command field that getCommand returns. There is no setter, so every
        // MountVolumeInput names the mount command.
        command = "mount";
    }

    public ApplicationOptions getApplicationOptions() {
        return applicationOptions;
    }

    public void setApplicationOptions(ApplicationOptions options) {
        this.applicationOptions = options;
    }

    public List<ShareMountInputInfo> getShares() {
        return shares;
    }

    public void setShares(List<ShareMountInputInfo> shares) {
        this.shares = shares;
    }

    @Override
    public String getCommand() {
        return command;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public List<VolumeMountInputInfo> getVolumes() {
        return volumes;
    }

    /**
     * Stores the caller's list itself, so changes the caller makes afterwards show in the request.
     */
    public void setVolumes(List<VolumeMountInputInfo> volumes) {
        this.volumes = volumes;
    }

    public List<TargetInfo> getTargets() {
        return targets;
    }

    /**
     * Stores the caller's list itself, so changes the caller makes afterwards show in the request.
     */
    public void setTargets(List<TargetInfo> targets) {
        this.targets = targets;
    }
}
