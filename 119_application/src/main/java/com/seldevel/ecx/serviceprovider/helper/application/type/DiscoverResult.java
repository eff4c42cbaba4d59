/*
 * Holds the outcome of one discovery run against a host as a tree of mutable beans: host and OS
 * facts with success, partial and message fields at the top, then instances, each holding
 * databases, each holding data, log and secondary file groups that point at disks. Nothing is
 * computed here. Setters store the caller's references and getters hand them back. Several list
 * getters swap an unset list for Collections.emptyList(), so readers can iterate without a null
 * check, but that list is immutable, so code that wants to add items must build its own list and
 * pass it to the setter. The other list and map getters return null while unset.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DiscoverResult extends DTOProviderBase {

	/**
	 * issuccess and partial are separate flags with nothing linking them; both read false until a
	 * setter runs.
	 */
	private boolean issuccess;
	private boolean partial;
    /**
     * The initializer only restates the default for a boolean field, so an unset result reads
     * false here.
     */
    private boolean resolveFilePaths = false;
	private String message;
	private String messagecode;
	private String osname;
	private String osversion;
	private String osarchitecture;
	private String hostname;
	private String hostFqdn;
	private String discoverTimeUtc;
	/**
	 * Each element is a map from a String key to a list of network shares, a nested shape unlike
	 * DiscoverResultCal's flat list of the same name; the getter returns null while unset.
	 */
	private List<Map<String, List<NetworkShareInfo>>> networkShareInfo;
	private List<LocalShareInfo> localShareInfo;
	
	private List<DisksInfo> disks;
	private List<VolumeInfo> volumes;
	private List<PathInfo> paths;
	
	/**
	 * Returns an immutable empty list while disks is unset, so reads never see null; once set, it
	 * returns the stored list itself, so changes made through it show up in this result.
	 */
	public List<DisksInfo> getDisks() {
		if (disks == null) {
			return Collections.emptyList();
		}
		return disks;
	}
	public void setDisks(List<DisksInfo> disks) {
		this.disks = disks;
	}
	public List<VolumeInfo> getVolumes() {
		if (volumes == null) {
			return Collections.emptyList();
		}
		return volumes;
	}
	public void setVolumes(List<VolumeInfo> volumes) {
		this.volumes = volumes;
	}
	/**
	 * Same null-to-empty rule as getDisks, so calling add on the returned list throws
	 * UnsupportedOperationException until setPaths has stored a real list.
	 */
	public List<PathInfo> getPaths() {
        if (paths == null) {
            return Collections.emptyList();
        }
		return paths;
	}
	public void setPaths(List<PathInfo> paths) {
		this.paths = paths;
	}

	public String getDiscoverTimeUtc() {
		return discoverTimeUtc;
	}
	public void setDiscoverTimeUtc(String discoverTimeUtc) {
		this.discoverTimeUtc = discoverTimeUtc;
	}
	
	/**
	 * Unlike getDisks, this returns null when nothing was set, so callers must check before
	 * iterating; the same holds for getNetworkShareInfo.
	 */
	public List<LocalShareInfo> getLocalShareInfo() {
		return localShareInfo;
	}
	public void setLocalShareInfo(List<LocalShareInfo> localShareInfo) {
		this.localShareInfo = localShareInfo;
	}
	
	public List<Map<String, List<NetworkShareInfo>>> getNetworkShareInfo() {
		return networkShareInfo;
	}
	public void setNetworkShareInfo(List<Map<String, List<NetworkShareInfo>>> networkShareInfo) {
		this.networkShareInfo = networkShareInfo;
	}
	public String getOsname() {
		return osname;
	}
	public void setOsname(String osname) {
		this.osname = osname;
	}
	public String getOsversion() {
		return osversion;
	}
	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}

	public String getOsarchitecture() {
		return osarchitecture;
	}
	public void setOsarchitecture(String osarchitecture) {
		this.osarchitecture = osarchitecture;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	/**
	 * A share found on the host, given by its name, path and backing disks; coverDisks has package
	 * access and its getter returns null while unset.
	 */
	public static class LocalShareInfo {
		private String shareName;
		private String sharePath;
		List<DisksInfo> coverDisks;
		public String getShareName() {
			return shareName;
		}
		public void setShareName(String shareName) {
			this.shareName = shareName;
		}
		public String getSharePath() {
			return sharePath;
		}
		public void setSharePath(String sharePath) {
			this.sharePath = sharePath;
		}
		public List<DisksInfo> getCoverDisks() {
			return coverDisks;
		}
		public void setCoverDisks(List<DisksInfo> coverDisks) {
			this.coverDisks = coverDisks;
		}

	}
	
	/**
	 * One network share seen from the host: where it is mounted locally, the remote share and the
	 * remote host, each an independent string.
	 */
	public static class NetworkShareInfo {
		private String localMount;
		private String networkShare;
		private String remoteHost;
		public String getLocalMount() {
			return localMount;
		}
		public void setLocalMount(String localMount) {
			this.localMount = localMount;
		}
		public String getNetworkShare() {
			return networkShare;
		}
		public void setNetworkShare(String networkShare) {
			this.networkShare = networkShare;
		}
		public String getRemoteHost() {
			return remoteHost;
		}
		public void setRemoteHost(String remoteHost) {
			this.remoteHost = remoteHost;
		}
	}
	
	/**
	 * Plain holder with no equals or hashCode override, so two VmInfo objects match only when they
	 * are the same object.
	 */
	public static class VmInfo {
		private String uuid;
		private String name;
		private String location;
		private String host;
		private String esxHost;

		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}

		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}

		public String getHost() {
			return host;
		}
		public void setHost(String host) {
			this.host = host;
		}
		
		public String getEsxHost() {
			return esxHost;
		}
		public void setEsxHost(String esxHost) {
			this.esxHost = esxHost;
		}
	}
	
	/**
	 * Ties an application server to the VM and vSphere fields around it; it is the only type here
	 * that overrides equals and hashCode, so sets and map keys of it deduplicate by server id.
	 */
	public static class AppServerVmInfo {
		private String appServerId;
		private String appServerName;
		private String vmUuid;
		private String vmName;
		private String vsphereId;
		private String vmLocation;
		private String vsphereName;
		private String esxHost;
		
		public String getAppServerId() {
			return appServerId;
		}
		public void setAppServerId(String id) {
			this.appServerId = id;
		}
		
		public String getAppServerName() {
			return appServerName;
		}
		public void setAppServerName(String name) {
			this.appServerName = name;
		}
		public String getVmUuid() {
			return vmUuid;
		}
		public void setVmUuid(String uuid) {
			this.vmUuid = uuid;
		}
		public String getVmName() {
			return vmName;
		}
		public void setVmName(String name) {
			this.vmName = name;
		}
		
		public String getVsphereId() {
			return vsphereId;
		}
		public void setVsphereId(String vsphereId) {
			this.vsphereId = vsphereId;
		}
		public String getVmLocation() {
			return vmLocation;
		}
		public void setVmLocation(String location) {
			this.vmLocation = location;
		}
		public String getVsphereName() {
			return vsphereName;
		}
		public void setVsphereName(String name) {
			this.vsphereName = name;
		}
		public String getEsxHost() {
			return esxHost;
		}
		public void setEsxHost(String esxHost) {
			this.esxHost = esxHost;
		}
		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (! (obj instanceof AppServerVmInfo)) {
				return false;
			}
			AppServerVmInfo rhs = (AppServerVmInfo)obj;
			if (this.appServerId != null) {
				return this.appServerId.equals(rhs.appServerId);
			} else {
				return super.equals(obj);
			}
		}
		@Override
		public int hashCode() {
			if (appServerId != null) {
				return appServerId.hashCode();
			} else {
				return super.hashCode();
			}
		}
	}
	
	/**
	 * One discovered application instance with its cluster peers, server ids and VM links.
	 * databases follows the null-to-empty rule, while the peer, server id and VM getters return
	 * null while unset, and the arrays are stored and returned as given.
	 */
	public static class InstanceInfo extends DTOProviderBase {
		private String applicationType;
		private List<DatabaseInfo> databases = null;
		private boolean isclustered;
		private List<String> peerhostnames;
		/**
		 * Maps a String key to a list of address strings; nothing here keeps its keys in step with
		 * peerhostnames.
		 */
		private Map<String, List<String>> peerAddresses;
		private String servertype;
		private String[] serverids;
		private VmInfo[] vmInfos;
		private AppServerVmInfo[] appServerVmInfos; 
		private String vsphereId;
		private String applicationSubtype;
		private String version;
		private String osname;
		private String osversion;
		private String ownerNode;
		
		public String getOwnerNode() {
			return ownerNode;
		}
		public void setOwnerNode(String ownerNode) {
			this.ownerNode = ownerNode;
		}
		public List<DatabaseInfo> getDatabases() {
			if (databases == null) {
				return Collections.emptyList();
			}
			return databases;
		}
		public void setDatabases(List<DatabaseInfo> databases) {
			this.databases = databases;
		}
		public boolean isIsclustered() {
			return isclustered;
		}
		public void setIsclustered(boolean isclustered) {
			this.isclustered = isclustered;
		}
		public List<String> getPeerhostnames() {
			return peerhostnames;
		}
		public void setPeerhostnames(List<String> peerhostnames) {
			this.peerhostnames = peerhostnames;
		}
		
		public Map<String, List<String>> getPeerAddresses() {
			return peerAddresses;
		}
		public void setPeerAddresses(Map<String, List<String>> addresses) {
			this.peerAddresses = addresses;
		}
		
		public String getApplicationType() {
			return applicationType;
		}
		public void setApplicationType(String applicationType) {
			this.applicationType = applicationType;
		}
		public String getServertype() {
			return servertype;
		}
		public void setServertype(String servertype) {
			this.servertype = servertype;
		}
		public String[] getServerids() {
			return serverids;
		}
		public void setServerids(String[] serverids) {
			this.serverids = serverids;
		}
		public VmInfo[] getVmInfos() {
			return vmInfos;
		}
		public void setVmInfos(VmInfo[] vmInfos) {
			this.vmInfos = vmInfos;
		}

		public AppServerVmInfo[] getAppServerVmInfos() {
			return appServerVmInfos;
		}
		public void setAppServerVmInfos(AppServerVmInfo[] infos) {
			this.appServerVmInfos = infos;
		}
		
		public String getApplicationSubtype() {
			return applicationSubtype;
		}

		public void setApplicationSubtype(String applicationSubtype) {
			this.applicationSubtype = applicationSubtype;
		}

		public String getVsphereId() {
			return vsphereId;
		}
		public void setVsphereId(String id) {
			this.vsphereId = id;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getOsname() {
			return osname;
		}
		public void setOsname(String osname) {
			this.osname = osname;
		}
		public String getOsversion() {
			return osversion;
		}
		public void setOsversion(String version) {
			this.osversion = version;
		}
		
		/**
		 * One database in an instance. datafiles and logfiles read as empty lists while unset, but
		 * secondaryFiles reads as null, so code walking all three file groups needs a null check
		 * only for the last.
		 */
		public static class DatabaseInfo extends ApplicationObjectDTO {
			private List<DatafilesInfo> datafiles = null;
			private List<LogfilesInfo> logfiles = null;
			
			private List<DatafilesInfo> secondaryFiles = null;
			
			public List<DatafilesInfo> getSecondaryFiles() {
				return secondaryFiles;
			}
			public void setSecondaryFiles(List<DatafilesInfo> secondaryFiles) {
				this.secondaryFiles = secondaryFiles;
			}
			private List<String> dataDiskIds;
			private List<String> logDiskIds;
			private List<String> osVolumeIds;
			private String servertype;
			private String serverid;
			private boolean hasRmanCatalog;
			private VmInfo vmInfo;
			/**
			 * The copy and log backup flags each pair with a reason string, but nothing ties the
			 * two together, so a false flag can carry a null reason. The PIT flag has no reason
			 * field.
			 */
			private boolean isEligibleForCopy;
			private String ineligibleForCopyReason;
			private boolean isEligibleForLogBackup;
			private String ineligibleForLogBackupReason;
			private boolean isEligibleForPIT;
			
			private String hostInstance;
			private String databaseGroupPk;
			private String logDestinationVirtualDiskPk;
			private String logDestinationVolumePk;
			private String vsphereId;
			private String applicationSubtype;
			private boolean isSystemDatabase;
			private String logDestinationVolumeRemotePath;
			
			public String getDatabaseGroupPk() {
				return databaseGroupPk;
			}
			
			public void setDatabaseGroupPk(String databaseGroupPk) {
				this.databaseGroupPk = databaseGroupPk;
			}

			public List<DatafilesInfo> getDatafiles() {
				if (datafiles == null) {
					return Collections.emptyList();
				}
				return datafiles;
			}
			public void setDatafiles(List<DatafilesInfo> datafiles) {
				this.datafiles = datafiles;
			}
			public List<LogfilesInfo> getLogfiles() {
				if (logfiles == null) {
					return Collections.emptyList();
				}
				return logfiles;
			}
			public void setLogfiles(List<LogfilesInfo> logfiles) {
				this.logfiles = logfiles;
			}
			public List<String> getDataDiskIds() {
				return dataDiskIds;
			}
			public void setDataDiskIds(List<String> diskIds) {
				this.dataDiskIds = diskIds;
			}
			public List<String> getLogDiskIds() {
				return logDiskIds;
			}
			public void setLogDiskIds(List<String> diskIds) {
				this.logDiskIds = diskIds;
			}
			public String getServertype() {
				return servertype;
			}
			public void setServertype(String servertype) {
				this.servertype = servertype;
			}
			public String getServerid() {
				return serverid;
			}
			public void setServerid(String serverid) {
				this.serverid = serverid;
			}
			public boolean isHasRmanCatalog() {
				return hasRmanCatalog;
			}
			public void setHasRmanCatalog(boolean hasRmanCatalog) {
				this.hasRmanCatalog = hasRmanCatalog;
			}
			public VmInfo getVmInfo() {
				return vmInfo;
			}
			public void setVmInfo(VmInfo vmInfo) {
				this.vmInfo = vmInfo;
			}

			public boolean getIsEligibleForCopy() {
				return isEligibleForCopy;
			}
			public void setEligibleForCopy(boolean isEligibleForCopy) {
				this.isEligibleForCopy = isEligibleForCopy;
			}
			
			public String getIneligibleForCopyReason() {
				return ineligibleForCopyReason;
			}
			
			public void setIneligibleForCopyReason(String ineligibleForCopyReason) {
				this.ineligibleForCopyReason = ineligibleForCopyReason;
			}
			
			public boolean getIsEligibleForLogBackup() {
				return isEligibleForLogBackup;
			}
			
			public void setIsEligibleForLogBackup(boolean isEligible) {
				this.isEligibleForLogBackup = isEligible;
			}
			
			
			public boolean getIsEligibleForPIT() {
				return isEligibleForPIT;
			}
			
			public void setIsEligibleForPIT(boolean isEligible) {
				this.isEligibleForPIT = isEligible;
			}
			
			public String getIneligibleForLogBackupReason() {
				return ineligibleForLogBackupReason;
			}
			
			public void setIneligibleForLogBackupReason(String reason) {
				this.ineligibleForLogBackupReason = reason;
			}
			
			public String getHostInstance() {
				return hostInstance;
			}

			public void setHostInstance(String hostInstance) {
				this.hostInstance = hostInstance;
			}
			
			public String getLogDestinationVirtualDiskPk() {
				return logDestinationVirtualDiskPk;
			}

			public void setLogDestinationVirtualDiskPk(String logDestinationVirtualDiskPk) {
				this.logDestinationVirtualDiskPk = logDestinationVirtualDiskPk;
			}

			public String getLogDestinationVolumePk() {
				return logDestinationVolumePk;
			}

			public void setLogDestinationVolumePk(String logDestinationVolumePk) {
				this.logDestinationVolumePk = logDestinationVolumePk;
			}
			
			public String getLogDestinationVolumeRemotePath() {
				return logDestinationVolumeRemotePath;
			}

			public void setLogDestinationVolumeRemotePath(String logDestinationVolumeRemotePath) {
				this.logDestinationVolumeRemotePath = logDestinationVolumeRemotePath;
			}

			public String getApplicationSubtype() {
				return applicationSubtype;
			}

			public void setApplicationSubtype(String applicationSubtype) {
				this.applicationSubtype = applicationSubtype;
			}

			public boolean getIsSystemDatabase() {
				return isSystemDatabase;
			}

			public void setIsSystemDatabase(boolean isSystemDatabase) {
				this.isSystemDatabase = isSystemDatabase;
			}

			public String getVsphereId() {
				return vsphereId;
			}
			public void setVsphereId(String id) {
				this.vsphereId = id;
			}
			
			public List<String> getOsVolumeIds() {
				return osVolumeIds;
			}
			public void setOsVolumeIds(List<String> osVolumeIds) {
				this.osVolumeIds = osVolumeIds;
			}
			
			/**
			 * A group of files under one mount point plus the disks beneath it; disks reads as an
			 * immutable empty list until set.
			 */
			public static class DatafilesInfo extends DTOProviderBase {
				private List<DisksInfo> disks = null;
				private String mountPoint;
				public List<DisksInfo> getDisks() {
					if (disks == null) {
						return Collections.emptyList();
					}
					return disks;
				}
				public void setDisks(List<DisksInfo> disks) {
					this.disks = disks;
				}
				public String getMountPoint() {
					return mountPoint;
				}
				public void setMountPoint(String mountPoint) {
					this.mountPoint = mountPoint;
				}
				
			}
			/**
			 * Same shape as DatafilesInfo but a distinct type, so log groups and data groups
			 * cannot share one typed list.
			 */
			public static class LogfilesInfo extends DTOProviderBase {
				private List<DisksInfo> disks = null;
				private String mountPoint;
				public List<DisksInfo> getDisks() {
					if (disks == null) {
						return Collections.emptyList();
					}
					return disks;
				}
				public void setDisks(List<DisksInfo> disks) {
					this.disks = disks;
				}
				public String getMountPoint() {
					return mountPoint;
				}
				public void setMountPoint(String mountPoint) {
					this.mountPoint = mountPoint;
				}
				
			}
		}
	}
	public boolean isIssuccess() {
		return issuccess;
	}
	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}
	public boolean isPartial() {
		return partial;
	}
	public void setPartial(boolean partial) {
		this.partial = partial;
	}
	
    public boolean isResolveFilePaths() {
        return resolveFilePaths;
    }

    public void setResolveFilePaths(boolean resolveFilePaths) {
        this.resolveFilePaths = resolveFilePaths;
    }
    
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Declared here among the methods; it starts null and is read through the null-to-empty getter
	 * below, so an unset result reports no instances rather than null.
	 */
	private List<InstanceInfo> instances = null;
	public List<InstanceInfo> getInstances() {
		if (instances == null) {
			return Collections.emptyList();
		}
		return instances;
	}
	public void setInstances(List<InstanceInfo> instances) {
		this.instances = instances;
	}
	public String getMessagecode() {
		return messagecode;
	}
	public void setMessagecode(String messagecode) {
		this.messagecode = messagecode;
	}

	public String getHostFqdn() {
		return hostFqdn;
	}

	public void setHostFqdn(String hostFqdn) {
		this.hostFqdn = hostFqdn;
	}
	
	/**
	 * Unlike getInstances, this getter returns the field as is, so an unset result yields null.
	 */
	private List<DatabaseGroupInfo> databaseGroups = null;
	public List<DatabaseGroupInfo> getDatabaseGroups() {
		return databaseGroups;
	}
	public void setDatabaseGroups(List<DatabaseGroupInfo> databaseGroups) {
		this.databaseGroups = databaseGroups;
	}
	
	/**
	 * Maps a String key to SqlRestoreInput.BackupMetadata entries; null until set, and the getter
	 * returns the stored map itself.
	 */
	private Map<String, SqlRestoreInput.BackupMetadata> backupmetadatas;
	public Map<String, SqlRestoreInput.BackupMetadata> getBackupmetadatas() {
		return backupmetadatas;
	}
	public void setBackupmetadatas(Map<String, SqlRestoreInput.BackupMetadata> backupmetadatas) {
		this.backupmetadatas = backupmetadatas;
	}
}
