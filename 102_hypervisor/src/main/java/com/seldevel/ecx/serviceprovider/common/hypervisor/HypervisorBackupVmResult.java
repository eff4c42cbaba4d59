/*
 * Mostly a bean of getters and setters around the backup's source, destination, disks and volumes;
 * only getTransferRateBytePerSecond and getTransportModeString compute anything, both from fields
 * set earlier through the setters. The nested Source, Destination, VolumeAttr and VolumeEntry
 * types are plain holders too, with VolumeEntry pairing two VolumeAttr values. Primitive counters
 * start at 0 and false, while boxed times, the state and all object fields start null, so readers
 * must handle unset values.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Outcome (and, while it runs, progress) of backing up one virtual machine: where it came from,
 * where it went, its disks and volumes, byte counts and timings. It is kept with the backup so the
 * next incremental backup can start from it.
 */
public class HypervisorBackupVmResult {

	/** Stage the backup has reached. */
	public enum State {
		/**
		 * A new result has a null state, not UNKNOWN, because the state field has no default.
		 */
		START, SNAPSHOT_CREATED, END, UNKNOWN
	}

	private String status;
	/**
	 * The setter stores any int; nothing here keeps the percentage between 0 and 100.
	 */
	private int percentage;
	private State state;
	private Source source;
	private Destination destination;
	/**
	 * Boxed Long times stay null until set, which tells an unknown time apart from 0; the long
	 * byte counters below cannot make that distinction.
	 */
	private Long startTime;
	private Long endTime;
	/**
	 * Snapshot time and snapshot id are set independently, so either can be present without the
	 * other.
	 */
	private Long snapshotTime;
	private String snapshotId;
	/**
	 * Primitive flag, false on a new result, so an unset value reads as not a full backup.
	 */
	private boolean fullBackup;
	/**
	 * Byte counts are primitive longs and read as 0 until set; nothing here checks that changed or
	 * processed bytes stay within totalBytes.
	 */
	private long totalBytes;
	private long changedBytes;
	private long processedBytes;
	private long cbtBaseBackupSize;
	/**
	 * getTransferRateBytePerSecond multiplies processedBytes by 1000 before dividing by this
	 * value, so it is treated as milliseconds; 0 or a negative value makes the rate 0.
	 */
	private long transferDuration;
	/**
	 * getTransportModeString walks this list; a null list yields an empty string.
	 */
	private List<HypervisorBackupDisk> disks;
	/**
	 * Each VolumeEntry pairs a source volume with the volume it was backed up to; destVolume below
	 * is a separate single volume.
	 */
	private List<VolumeEntry> volumes;
	private VolumeAttr destVolume;
	/**
	 * Proxy name and its IP address are stored separately; nothing here derives one from the
	 * other.
	 */
	private String proxy;
	private String proxyIpAddress;
	/**
	 * Stored as given; nothing here compares or parses the version string.
	 */
	private String backupSpecVersion;
	private String storage;
	/**
	 * Free text kept beside status; neither is derived from the other.
	 */
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public Destination getDestination() {
		return destination;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Long getSnapshotTime() {
		return snapshotTime;
	}

	public void setSnapshotTime(Long snapshotTime) {
		this.snapshotTime = snapshotTime;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public boolean isFullBackup() {
		return fullBackup;
	}

	public void setFullBackup(boolean fullBackup) {
		this.fullBackup = fullBackup;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getChangedBytes() {
		return changedBytes;
	}

	public void setChangedBytes(long changedBytes) {
		this.changedBytes = changedBytes;
	}

	public long getProcessedBytes() {
		return processedBytes;
	}

	public void setProcessedBytes(long processedBytes) {
		this.processedBytes = processedBytes;
	}

	public long getCbtBaseBackupSize() {
		return cbtBaseBackupSize;
	}

	public void setCbtBaseBackupSize(long cbtBaseBackupSize) {
		this.cbtBaseBackupSize = cbtBaseBackupSize;
	}

	public long getTransferDuration() {
		return transferDuration;
	}

	public void setTransferDuration(long transferDuration) {
		this.transferDuration = transferDuration;
	}

	public List<HypervisorBackupDisk> getDisks() {
		return disks;
	}

	public void setDisks(List<HypervisorBackupDisk> disks) {
		this.disks = disks;
	}

	public List<VolumeEntry> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<VolumeEntry> volumes) {
		this.volumes = volumes;
	}

	public VolumeAttr getDestVolume() {
		return destVolume;
	}

	public void setDestVolume(VolumeAttr destVolume) {
		this.destVolume = destVolume;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getProxyIpAddress() {
		return proxyIpAddress;
	}

	public void setProxyIpAddress(String proxyIpAddress) {
		this.proxyIpAddress = proxyIpAddress;
	}

	public String getBackupSpecVersion() {
		return backupSpecVersion;
	}

	public void setBackupSpecVersion(String backupSpecVersion) {
		this.backupSpecVersion = backupSpecVersion;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Bytes moved per second over the transfer; 0 until a transfer time is known.
	 */
	public long getTransferRateBytePerSecond() {
		// Integer arithmetic: 5,000,000 processed bytes over a transferDuration of 2,000 gives
		// 5,000,000 * 1000 / 2000 = 2,500,000; 1,000 bytes over 3 gives 333,333, the fraction
		// dropped. The guard stops division by zero when no duration is set.
		return transferDuration > 0 ? processedBytes * 1000 / transferDuration : 0;
	}

	/**
	 * The transport modes the disks were moved with, comma separated, each named once; empty when
	 * no disk reports one.
	 */
	public String getTransportModeString() {
		// LinkedHashSet drops repeats but keeps first-seen order, so disk modes A, B, A give
		// "A,B".
		Set<String> modes = new LinkedHashSet<>();
		if (disks != null) {
			for (HypervisorBackupDisk disk : disks) {
				// Null and empty modes are skipped so the joined text has no empty entries such as
				// "A,,B".
				if (disk.getTransportMode() != null && !disk.getTransportMode().isEmpty()) {
					modes.add(disk.getTransportMode());
				}
			}
		}
		// Joining an empty set returns an empty string, never null.
		return String.join(",", modes);
	}

	/** The virtual machine that was backed up. */
	public static class Source {

		/**
		 * Source keeps its own identifiers and counters; this class does not copy them to or from
		 * the result's top-level fields.
		 */
		private String serverUniqueId;
		private String vmKey;
		private String datacenterKey;
		private String configPath;
		private String configFile;
		private String extendedConfigFile;
		private String configVersion;
		private String backManifestFile;
		private String storagePath;
		/**
		 * Per-source byte count and duration are separate from processedBytes and transferDuration
		 * above and take no part in the transfer rate.
		 */
		private long dataTransferred;
		private long duration;

		public String getServerUniqueId() {
			return serverUniqueId;
		}

		public void setServerUniqueId(String serverUniqueId) {
			this.serverUniqueId = serverUniqueId;
		}

		public String getVmKey() {
			return vmKey;
		}

		public void setVmKey(String vmKey) {
			this.vmKey = vmKey;
		}

		public String getDatacenterKey() {
			return datacenterKey;
		}

		public void setDatacenterKey(String datacenterKey) {
			this.datacenterKey = datacenterKey;
		}

		public String getConfigPath() {
			return configPath;
		}

		public void setConfigPath(String configPath) {
			this.configPath = configPath;
		}

		public String getConfigFile() {
			return configFile;
		}

		public void setConfigFile(String configFile) {
			this.configFile = configFile;
		}

		public String getExtendedConfigFile() {
			return extendedConfigFile;
		}

		public void setExtendedConfigFile(String extendedConfigFile) {
			this.extendedConfigFile = extendedConfigFile;
		}

		public String getConfigVersion() {
			return configVersion;
		}

		public void setConfigVersion(String configVersion) {
			this.configVersion = configVersion;
		}

		public String getBackManifestFile() {
			return backManifestFile;
		}

		public void setBackManifestFile(String backManifestFile) {
			this.backManifestFile = backManifestFile;
		}

		public String getStoragePath() {
			return storagePath;
		}

		public void setStoragePath(String storagePath) {
			this.storagePath = storagePath;
		}

		public long getDataTransferred() {
			return dataTransferred;
		}

		public void setDataTransferred(long dataTransferred) {
			this.dataTransferred = dataTransferred;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

	}

	/** The copy the backup wrote. */
	public static class Destination {

		/**
		 * Destination repeats some Source names such as vmKey, datacenterKey and configFile, but
		 * each object holds its own values.
		 */
		private String vmKey;
		private String vmGroupId;
		private String serverUniqueId;
		private String vmId;
		private String vmName;
		private String vmFolderKey;
		private String resourcePoolKey;
		private String datacenterKey;
		private String path;
		private String storagePath;
		private String configFile;
		private String extendedConfigFile;
		/**
		 * The backup copies of the two config files are held beside configFile and
		 * extendedConfigFile as separate strings.
		 */
		private String configFileBackup;
		private String extendedConfigFileBackup;

		public String getVmKey() {
			return vmKey;
		}

		public void setVmKey(String vmKey) {
			this.vmKey = vmKey;
		}

		public String getVmGroupId() {
			return vmGroupId;
		}

		public void setVmGroupId(String vmGroupId) {
			this.vmGroupId = vmGroupId;
		}

		public String getServerUniqueId() {
			return serverUniqueId;
		}

		public void setServerUniqueId(String serverUniqueId) {
			this.serverUniqueId = serverUniqueId;
		}

		public String getVmId() {
			return vmId;
		}

		public void setVmId(String vmId) {
			this.vmId = vmId;
		}

		public String getVmName() {
			return vmName;
		}

		public void setVmName(String vmName) {
			this.vmName = vmName;
		}

		public String getVmFolderKey() {
			return vmFolderKey;
		}

		public void setVmFolderKey(String vmFolderKey) {
			this.vmFolderKey = vmFolderKey;
		}

		public String getResourcePoolKey() {
			return resourcePoolKey;
		}

		public void setResourcePoolKey(String resourcePoolKey) {
			this.resourcePoolKey = resourcePoolKey;
		}

		public String getDatacenterKey() {
			return datacenterKey;
		}

		public void setDatacenterKey(String datacenterKey) {
			this.datacenterKey = datacenterKey;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getStoragePath() {
			return storagePath;
		}

		public void setStoragePath(String storagePath) {
			this.storagePath = storagePath;
		}

		public String getConfigFile() {
			return configFile;
		}

		public void setConfigFile(String configFile) {
			this.configFile = configFile;
		}

		public String getExtendedConfigFile() {
			return extendedConfigFile;
		}

		public void setExtendedConfigFile(String extendedConfigFile) {
			this.extendedConfigFile = extendedConfigFile;
		}

		public String getConfigFileBackup() {
			return configFileBackup;
		}

		public void setConfigFileBackup(String configFileBackup) {
			this.configFileBackup = configFileBackup;
		}

		public String getExtendedConfigFileBackup() {
			return extendedConfigFileBackup;
		}

		public void setExtendedConfigFileBackup(String extendedConfigFileBackup) {
			this.extendedConfigFileBackup = extendedConfigFileBackup;
		}

	}

	/** A volume (datastore) by key and name. */
	public static class VolumeAttr {

		/**
		 * Key and name are independent strings; nothing here looks one up from the other.
		 */
		private String key;
		private String name;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/** A source volume and the volume it was backed up to. */
	public static class VolumeEntry {

		/**
		 * Either side may be null until set; the class pairs the two without checking them.
		 */
		private VolumeAttr source;
		private VolumeAttr destination;

		public VolumeAttr getSource() {
			return source;
		}

		public void setSource(VolumeAttr source) {
			this.source = source;
		}

		public VolumeAttr getDestination() {
			return destination;
		}

		public void setDestination(VolumeAttr destination) {
			this.destination = destination;
		}

	}
}
