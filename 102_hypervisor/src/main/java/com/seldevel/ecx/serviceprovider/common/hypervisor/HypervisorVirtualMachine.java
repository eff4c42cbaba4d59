package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Common view of one virtual machine across hypervisor types. Methods with a default body give the
 * answer used when an implementation does not override them.
 */
public interface HypervisorVirtualMachine extends HypervisorPathObject {

	/**
	 * @return true if the VM is a member of a clustered host
	 */
	boolean isClustered();

	/**
	 * @return wheater the VM is encrypted
	 */
	boolean isEncrypted();

	boolean supportsDiskExclusion();

	/**
	 * Delete this virtual machine
	 * 
	 * @param deleteFiles if true deletes the files of the virtual machine in disk otherwise just keep in host list.
	 */
	void delete(boolean deleteFiles);

	HypervisorVirtualMachineConfigInfo getConfig();

	Collection<HypervisorVirtualMachineSnapshot> getSnapshots();

	HypervisorVirtualMachineSnapshot getSnapshot(String id);

	/**
	 * Creates a snapshot of this virtual machine.
	 *
	 * @param name        The name of the snapshot.
	 * @param description The description of the snapshot
	 * @param memory      if set to true it will include the memory in snapshot. 'true' will make it consume more space.
	 */
	HypervisorVirtualMachineSnapshot createSnapshot(String name, String description, boolean memory, boolean quiesce);

	/**
	 * Removes all the snapshots of this virtual machine. Does nothing if there are no snapshots.
	 */
	void removeAllSnapshots();

	/**
	 * Disable the Change Block tracking this virtual machine.
	 *
	 * @param backupFilePath DO NOT USE
	 */
	void disableCBT(String backupFilePath);

	/**
	 * @return true if the VM has CBT enabled, false if not, null if something went wrong
	 */
	default Boolean isCBTEnabled(String destinationpath) {
		// The default reports null (unknown), not false. Callers must check for null before
		// unboxing, or an implementation that never overrides this throws NullPointerException.
		return null;
	}

	Collection<HypervisorVirtualDisk> getDisks(boolean applyIAExclusionRules);

	HypervisorVirtualDisk getDisk(String diskId);

	Collection<HypervisorVirtualNic> getNics();

	HypervisorVirtualMachineReconfig reconfig();

	HypervisorVolume getVolume();

	Collection<HypervisorVolume> getVolumes();

	boolean supportsMigrateSnapshots();

	boolean supportsPoweredOnMigrate();

	/**
	 * The volume info gives the target location for the VM itself, and each disk entry can carry
	 * its own volume, path and controller placement.
	 */
	HypervisorMigrateTask migrate(HypervisorManagementServer mgmtSrv, HypervisorHost host, HypervisorResourcePool resourcePool, HypervisorFolder folder, MigrateVolumeInfo info, Collection<MigrateDiskInfo> disks);

	Optional<HypervisorCluster> getCluster();

	/**
	 * The listed disk ids are left out of the committed size.
	 */
	Long getCommitedSizeExcludingDisk(List<String> diskIdsToExclude);

	boolean isTemplate();

	HypervisorVirtualMachine markAsTemplate();

	HypervisorVirtualMachine markAsVirtualMachine(String hostName);

	/**
	 * Immutable pair of target volume and path, used for the VM files during a migrate.
	 */
	static public class MigrateVolumeInfo {
		private final HypervisorVolume volume;
		private final String path;

		public MigrateVolumeInfo(HypervisorVolume volume, String path) {
			this.volume = volume;
			this.path = path;
		}

		public HypervisorVolume getVolume() {
			return volume;
		}

		public String getPath() {
			return path;
		}
	}

	/**
	 * Adds the disk's controller slot and format to the target. Only controllerKey is boxed, so it
	 * alone may be null.
	 */
	static public class MigrateDiskInfo extends MigrateVolumeInfo {
		private final int controllerAddress;
		private final int lun;
		private final String format;
		private final Integer controllerKey; //SCSI controller id

		public MigrateDiskInfo(int controllerAddress, int lun, Integer controllerKey, String format, HypervisorVolume volume, String path) {
			super(volume, path);
			this.controllerAddress = controllerAddress;
			this.lun = lun;
			this.format = format;
			this.controllerKey = controllerKey;
		}

		public int getControllerAddress() {
			return controllerAddress;
		}

		public int getLun() {
			return lun;
		}

		public String getFormat() {
			return format;
		}

		public Integer getControllerKey() {
			return controllerKey;
		}
	}

	/**
	 * OTHER covers any state outside off, on and suspended.
	 */
	public static enum VmPowerState {
		OFF,
		ON,
		SUSPENDED,
		OTHER
	}

	/**
	 * VM power state
	 * @return VmPowerState of VM
	 */
	VmPowerState getPowerState();

	/**
	 * @return the last time when the virtual machine was powered on in milliseconds
	 */
	Long getLastPowerOnTime();

	/**
	 * @return the last time when the virtual machine was powered off in milliseconds
	 */
	Long getLastPowerOffTime();

	/**
	 * @return the last time when the virtual machine was suspended in milliseconds
	 */
	Long getLastSuspendTime();

	/**
	 * @return the up time of virtual machine in seconds.
	 */
	Long getUptime();

	/**
	 * @return the last refresh time of virtual machine in milliseconds
	 */
	Long getLastRefreshTime();

	/**
	 * @param refresh true if the vm should be forcible refreshed before fetching last refresh time
	 * @return the last refresh time of virtual machine in milliseconds
	 */
	Long getLastRefreshTime(boolean refresh);

	/**
	 * @return true for a virtual machine that supports a backup otherwise false.
	 */
	boolean supportsBackup();

	void powerOff();

	void powerOn();

	String getUniqueId();

	HypervisorHost getHost();

	/**
	 * @return configuration file path
	 */
	String getConfigFilePath();

	Long getCommitedSize();

	Long getUncommitedSize();

	Long getSharedSize();

	String getIpAddress();

	String getSshValidIpAddress(String ipPort, String userName);

	Options getOptions();

	void setOptions(Options options);

	/**
	 * Mutable per-VM settings. Apart from nfsVersion, every field starts at its Java default
	 * (false, 0 or null) until a setter runs.
	 */
	public static class Options {
		private boolean skipIAMounts;
		private boolean skipReadOnlyDS;
		private VMSnapshotOptions vmSnapshotOptions;	// Snapshot Options.
		/**
		 * Bits from BackupVmOptions combined with bitwise OR.
		 */
		private int backupFlag;		// backup flag to pass on to backup comp for processing
		private boolean truncateLogs;
		private boolean fileCatalogFlag;
		private boolean runAsSystemUser;

		private String vmUserIdentityUrl;
		private String userName;
		private String password;

		private String proxySelection;
		private Object vadpProxy;
		private List<Object> vadpProxies;
		private boolean vadpProxyHotaddonly;
		private boolean useVadpForBase;
		private boolean includeVMswithMultipleDS;
		private String fileCatalogExclusionPaths;
		private String guestToolsWorkingFolder;

		private int priority;
		private boolean adhoc;
		private Integer hostThreshold;
		/**
		 * Stays 3 unless set. setNfsVersion accepts any int without checking it.
		 */
		private int nfsVersion = 3;

		public boolean getIncludeVMswithMultipleDS() {
			return includeVMswithMultipleDS;
		}

		public void setIncludeVMswithMultipleDS(boolean includeVMswithMultipleDS) {
			this.includeVMswithMultipleDS = includeVMswithMultipleDS;
		}

		public boolean isUseVadpForBase() {
			return useVadpForBase;
		}

		public void setUseVadpForBase(boolean useVadpForBase) {
			this.useVadpForBase = useVadpForBase;
		}

		public String getVmUserIdentityUrl() {
			return vmUserIdentityUrl;
		}

		public void setVmUserIdentityUrl(String vmUserIdentityUrl) {
			this.vmUserIdentityUrl = vmUserIdentityUrl;
		}

		/**
		 * Only the snapshot options are filled here. The snapshot flags inside them stay false and
		 * retries stays 0.
		 */
		public Options(String vmSnapshotName, String vmSnapshotLabel, String vmSnapshotDesc){
			vmSnapshotOptions = new VMSnapshotOptions(vmSnapshotName, vmSnapshotLabel, vmSnapshotDesc);
		}

		public String getFileCatalogExclusionPaths() {
			return fileCatalogExclusionPaths;
		}

		public void setFileCatalogExclusionPaths(String fileCatalogExclusionPaths) {
			this.fileCatalogExclusionPaths = fileCatalogExclusionPaths;
		}

		public String getGuestToolsWorkingFolder() {
			return guestToolsWorkingFolder;
		}

		public void setGuestToolsWorkingFolder(String guestToolsWorkingFolder) {
			this.guestToolsWorkingFolder = guestToolsWorkingFolder;
		}

		// Snapshot Options to be stored.
		public static class VMSnapshotOptions{
			private String snapshotName;
			private String snapshotLabel;
			private String snapshotDescription;
			private boolean includeMemory;
			private boolean takeSnapshot;

			private boolean applicationConsistent;
			/**
			 * Zero means no retries unless set.
			 */
			private int retries = 0;

			private boolean fallbackToUnquiescedSnapshot;

			public boolean isFallbackToUnquiescedSnapshot() {
				return fallbackToUnquiescedSnapshot;
			}

			public void setFallbackToUnquiescedSnapshot(boolean fallbackToUnquiescedSnapshot) {
				this.fallbackToUnquiescedSnapshot = fallbackToUnquiescedSnapshot;
			}

			public VMSnapshotOptions(String name, String label, String desc){
				snapshotName = name;
				snapshotLabel = label;
				snapshotDescription = desc;
			}

			public String getSnapshotName() {
				return snapshotName;
			}

			public String getSnapshotLabel() {
				return snapshotLabel;
			}

			public String getSnapshotDescription() {
				return snapshotDescription;
			}

			public boolean isTakeSnapshot() {
				return takeSnapshot;
			}
			public void setTakeSnapshot(boolean takeSnapshot) {
				this.takeSnapshot = takeSnapshot;
			}
			public boolean isApplicationConsistent() {
				return applicationConsistent;
			}
			public void setApplicationConsistent(boolean applicationConsistent) {
				this.applicationConsistent = applicationConsistent;
			}
			public int getRetries() {
				return retries;
			}
			public void setRetries(int retries) {
				this.retries = retries;
			}
			public boolean isIncludeMemory() {
				return includeMemory;
			}
			public void setIncludeMemory(boolean includeMemory) {
				this.includeMemory = includeMemory;
			}
		}

		public boolean isSkipIAMounts() {
			return skipIAMounts;
		}
		public void setSkipIAMounts(boolean skipIAMounts) {
			this.skipIAMounts = skipIAMounts;
		}
		public boolean isSkipReadOnlyDS() {
			return skipReadOnlyDS;
		}
		public void setSkipReadOnlyDS(boolean skipReadOnlyDS) {
			this.skipReadOnlyDS = skipReadOnlyDS;
		}
		public VMSnapshotOptions getVmSnapshotOptions() {
			return vmSnapshotOptions;
		}
		public void setVmSnapshotOptions(VMSnapshotOptions vmSnapshotOptions) {
			this.vmSnapshotOptions = vmSnapshotOptions;
		}

		public int getBackupFlag() {
			return backupFlag;
		}

		public void setBackupFlag(int backupFlag) {
			this.backupFlag = backupFlag;
		}

		public boolean isTruncateLogs() {
			return truncateLogs;
		}

		public void setTruncateLogs(boolean truncateLogs) {
			this.truncateLogs = truncateLogs;
		}

		public boolean isFileCatalogFlag() {
			return fileCatalogFlag;
		}

		public void setFileCatalogFlag(boolean fileCatalogFlag) {
			this.fileCatalogFlag = fileCatalogFlag;
		}

		public String getUserName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getProxySelection() {
			return proxySelection;
		}

		public void setProxySelection(String proxySelection) {
			this.proxySelection = proxySelection;
		}

		public Object getVadpProxy() {
			return vadpProxy;
		}

		public void setVadpProxy(Object vadpProxy) {
			this.vadpProxy = vadpProxy;
		}

		public List<Object> getVadpProxies() {
			return vadpProxies;
		}

		public void setVadpProxies(List<Object> vadpProxies) {
			this.vadpProxies = vadpProxies;
		}

		public boolean isVadpProxyHotaddonly() {
			return vadpProxyHotaddonly;
		}

		public void setVadpProxyHotaddonly(boolean vadpProxyHotaddonly) {
			this.vadpProxyHotaddonly = vadpProxyHotaddonly;
		}

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			// Any value outside 0..10 is replaced with 5. For example, 11 or -1 stores 5, while 0
			// and 10 are kept. The field is still 0 if this is never called.
			if((priority > 10) || (priority < 0)){
				this.priority = 5;
			}
			else{
				this.priority = priority;
			}
		}

		public boolean isAdhoc() {
			return adhoc;
		}

		public void setAdhoc(boolean adhoc) {
			this.adhoc = adhoc;
		}

		public Integer getHostThreshold() {
			return hostThreshold;
		}

		public void setHostThreshold(Integer hostThreshold) {
			this.hostThreshold = hostThreshold;
		}

		/**
		 * @return boolean value to indicate whether process runs as system or child user
		 */
		public boolean isRunAsSystemUser() {
			return runAsSystemUser;
		}

		public void setRunAsSystemUser(boolean runAsSystemUser) {
			this.runAsSystemUser = runAsSystemUser;
		}

		public int getNfsVersion() {
			return nfsVersion;
		}

		public void setNfsVersion(int nfsVersion) {
			this.nfsVersion = nfsVersion;
		}
		
		/**
		 * Each constant is a distinct bit, so several can share one backupFlag. For example,
		 * QUIESCE | OVERWRITE gives 0x01 | 0x04 = 0x05.
		 */
		public enum BackupVmOptions {
			BACKUP_VM_QUIESCE(0x01),
			BACKUP_VM_DEBUG(0x02),			
			BACKUP_VM_OVERWRITE(0x04),
			BACKUP_VM_FULLMODE_VADP(0x08);
			
			private int flag;
			
			BackupVmOptions(int f) {
				this.flag = f;
			}
		
			public int getFlag() {
				return this.flag;
			}
		}
	}

	/**
	 * Two backup entry points with different inputs. This one takes session, staging and restore
	 * details.
	 */
	HypervisorBackupVmResult backup(
			final String backupDestPath,
			final String ecxJobSessionId,
			final HypervisorBackupVmResult backupResult,
			final HypervisorManagementServer mgmtsrv,
			final String backupItemPath,
			final String backupStagingPath,
			final String catalogPath,
			final Map<String, String> restoreInfo,
			Options options,
			int backupType,
			String catalogDBDirPath,
			HypervisorBackupVmUpdater backupUpdater,
			ResourceSummaryObserver resourceSummaryObserver,
			String mountInfoPath,
			List<String> catalogExclusionPaths);

	/**
	 * This one starts from a start time and a map of snapshot volumes.
	 */
	HypervisorBackupVmResult backup(String backupItemPath,
							long startTimeMillis,
							HypervisorBackupVmResult backupResult,
							Map<String, StorageVolumeInfo> snapshotVolumesMap,
							Options options,
							int backupType,
							String backupDestPath,
							List<String> exclusionDiskPaths,
							HypervisorBackupVmUpdater backupUpdater,
							String vxPath,
							String localDirPath,
							ResourceSummaryObserver rso,
							String catalogPath,
							String catalogDBDirPath,
							String mountInfoPath);


	HypervisorFolder getFolder();

	HypervisorVirtualDatacenter getDatacenter();

	HypervisorResourcePool getResourcePool();

	HypervisorVirtualMachineGroup getVirtualMachineGroup();

	String getVmGroupChildConfigKey();

	/**
	 * @return the profile ID of the VM, null if no ID set
	 */
	String getProfileId();

	/**
	 * @return the key ID of the VM, null if no ID set
	 */
	String getKeyId();

	/**
	 * @return the key provider ID of the VM, null if no ID set
	 */
	String getKeyProviderId();

	boolean supportsChangeUniqueId();

	boolean hasExtraConfig(String key, String value);

	boolean isEcxCreatedVmByExtraConfig(String tag, String instanceId);

	/**
	 * @param referenceVolume - VM's vaultingVolume
	 * @return vmPath according to it's type of object.
	 */
	String getFileDirPath(HypervisorVolume referenceVolume);

	interface Attachment extends HypervisorPathObject {
		/**
		 * Joins the three ids with dots, so ("s1", "srv2", "v3") gives "s1.srv2.v3". A null part
		 * appears as the text "null". Keys stay distinct only while the parts contain no dots.
		 */
		static String getKey(String storageId, String serverId, String volumeId) {
			return storageId + "." + serverId + "." + volumeId;
		}

		String getDeviceName();

		String getStorageId();

		String getVmId();

		String getStorageSystemId();

		String getStorageSubsystemId();

		String getStorageVolumeId();

		String getStorageType();
	}

	/**
	 * The default empty list is immutable, so callers must not add to it.
	 */
	default List<Attachment> getAttachments() {
		return Collections.emptyList();
	}

	/**
	 * The default never returns null, but each call yields a new, unrelated object.
	 */
	default Object getVmMetadata() {
		return new Object();
	}
	
	/**
	 * The default empty list is immutable.
	 */
	default List<HypervisorTag> getVmTags () {
		return Collections.emptyList();
	}

	long getTotalSize();

	Integer getCpu();

	Integer getCoresPerCpu();

	Long getMemory();

	void postSetVDiskId();

	Boolean hasGuestToolsInstalled();

	String getVersion();

	Map<String, String> getCustomAttributes();

	void setCustomAttributes(Map<String, String> customAttributes);

	boolean checkIADiskNameConflict(String vmDiskName);

	/**
	 * The default empty list is immutable.
	 */
	default List<String> getValidDeviceNames() {
		return Collections.emptyList();
	};

	boolean hasReplication();

	boolean isPrimary();

	boolean isReplica();

	/**
	 * The default assumes no shared SCSI bus unless an implementation overrides it.
	 */
	default boolean hasAnyScsiControllerBusSharingEnabled() {
		return false;
	}
}
