/*
 * Holds the report for one VM's backup or copy as a tree of mutable beans. The top-level fields
 * carry progress, lifecycle state, times, byte counts, proxy and storage names. Source and
 * Destination describe the VM on each side, and the two lists hold VsphereBackupDisk entries and
 * DatastoreEntry pairings. No method computes anything: every value is whatever a caller set.
 * Nested objects and lists are stored and returned by reference, so a change made through a getter
 * is seen by every holder of the same result.
 */
package com.syncsort.dp.xsb.vsphereprovider.backup;

import java.util.List;

/**
 * The state of one VM's backup or copy as the vSphere provider reports it while the VADP proxy works:
 * source and destination VM, datastores, disks, byte counts and times.
 */
public class VsphereBackupVmResult {

	/**
	 * A new result has a null state, not UNKNOWN, until setState is called.
	 */
	public enum State {
		START, SNAPSHOT_CREATED, END, UNKNOWN
	}

	/**
	 * Kept apart from state; nothing here keeps the text status and the enum in step.
	 */
	private String status;
	/**
	 * An int that defaults to 0 with no range enforced, so a value outside 0 to 100 is stored as
	 * given.
	 */
	private int percentage;
	private State state;
	private Source source;
	private Destination destination;
	/**
	 * The times are boxed Long so that null can mean not yet recorded, unlike the primitive byte
	 * counts below, which read 0 when unset.
	 */
	private Long startTime;
	private Long endTime;
	private Long snapshotTime;
	private boolean fullBackup;
	/**
	 * Totals for the whole VM; this class does not sum them from the disks' own counters, so the
	 * two agree only if the caller makes them agree.
	 */
	private long totalBytes;
	private long changedBytes;
	private long processedBytes;
	/**
	 * A plain long whose unit this class does not fix.
	 */
	private long transferDuration;
	/**
	 * Both lists start null, not empty, and the setters keep the caller's list itself rather than
	 * a copy.
	 */
	private List<VsphereBackupDisk> disks;
	private List<DatastoreEntry> datastores;
	/**
	 * proxy and proxyIpAddress are set separately; nothing derives one from the other.
	 */
	private String proxy;
	private String proxyIpAddress;
	private String backupSpecVersion;
	private String storage;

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

	public long getTransferDuration() {
		return transferDuration;
	}

	public void setTransferDuration(long transferDuration) {
		this.transferDuration = transferDuration;
	}

	public List<VsphereBackupDisk> getDisks() {
		return disks;
	}

	public void setDisks(List<VsphereBackupDisk> disks) {
		this.disks = disks;
	}

	public List<DatastoreEntry> getDatastores() {
		return datastores;
	}

	public void setDatastores(List<DatastoreEntry> datastores) {
		this.datastores = datastores;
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

	/**
	 * Identity and file locations of the VM on the side being read; it names the VM's managed
	 * object id vmMoId, where Destination uses vmMor.
	 */
	public static class Source {

		private String server;
		private String serverId;
		private String vmName;
		private String vmId;
		private String vmMoId;
		private String datacenterMoId;
		private String configVersion;
		private String vmx;
		private String vmxf;
		private String backManifestFile;
		/**
		 * Source and Destination each keep their own storagePath, separate from the one on the
		 * result's disks.
		 */
		private String storagePath;

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getVmName() {
			return vmName;
		}

		public void setVmName(String vmName) {
			this.vmName = vmName;
		}

		public String getVmId() {
			return vmId;
		}

		public void setVmId(String vmId) {
			this.vmId = vmId;
		}

		public String getVmMoId() {
			return vmMoId;
		}

		public void setVmMoId(String vmMoId) {
			this.vmMoId = vmMoId;
		}

		public String getDatacenterMoId() {
			return datacenterMoId;
		}

		public void setDatacenterMoId(String datacenterMoId) {
			this.datacenterMoId = datacenterMoId;
		}

		public String getConfigVersion() {
			return configVersion;
		}

		public void setConfigVersion(String configVersion) {
			this.configVersion = configVersion;
		}

		public String getVmx() {
			return vmx;
		}

		public void setVmx(String vmx) {
			this.vmx = vmx;
		}

		public String getVmxf() {
			return vmxf;
		}

		public void setVmxf(String vmxf) {
			this.vmxf = vmxf;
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

	}

	/**
	 * Beyond server and VM identity, records the target folder and resource pool by both id and
	 * name, and vmxBackup and vmxfBackup next to vmx and vmxf.
	 */
	public static class Destination {

		private String server;
		private String serverId;
		private String vmName;
		private String vmId;
		/**
		 * Held as a string rather than a ManagedObjectReference object.
		 */
		private String vmMor;
		private String vmFolderMoId;
		private String vmFolderName;
		private String resourcePoolMoId;
		private String resourcePoolName;
		private String datacenterMoId;
		private String storagePath;
		private String vmx;
		private String vmxf;
		private String vmxBackup;
		private String vmxfBackup;

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public String getServerId() {
			return serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getVmName() {
			return vmName;
		}

		public void setVmName(String vmName) {
			this.vmName = vmName;
		}

		public String getVmId() {
			return vmId;
		}

		public void setVmId(String vmId) {
			this.vmId = vmId;
		}

		public String getVmMor() {
			return vmMor;
		}

		public void setVmMor(String vmMor) {
			this.vmMor = vmMor;
		}

		public String getVmFolderMoId() {
			return vmFolderMoId;
		}

		public void setVmFolderMoId(String vmFolderMoId) {
			this.vmFolderMoId = vmFolderMoId;
		}

		public String getVmFolderName() {
			return vmFolderName;
		}

		public void setVmFolderName(String vmFolderName) {
			this.vmFolderName = vmFolderName;
		}

		public String getResourcePoolMoId() {
			return resourcePoolMoId;
		}

		public void setResourcePoolMoId(String resourcePoolMoId) {
			this.resourcePoolMoId = resourcePoolMoId;
		}

		public String getResourcePoolName() {
			return resourcePoolName;
		}

		public void setResourcePoolName(String resourcePoolName) {
			this.resourcePoolName = resourcePoolName;
		}

		public String getDatacenterMoId() {
			return datacenterMoId;
		}

		public void setDatacenterMoId(String datacenterMoId) {
			this.datacenterMoId = datacenterMoId;
		}

		public String getStoragePath() {
			return storagePath;
		}

		public void setStoragePath(String storagePath) {
			this.storagePath = storagePath;
		}

		public String getVmx() {
			return vmx;
		}

		public void setVmx(String vmx) {
			this.vmx = vmx;
		}

		public String getVmxf() {
			return vmxf;
		}

		public void setVmxf(String vmxf) {
			this.vmxf = vmxf;
		}

		public String getVmxBackup() {
			return vmxBackup;
		}

		public void setVmxBackup(String vmxBackup) {
			this.vmxBackup = vmxBackup;
		}

		public String getVmxfBackup() {
			return vmxfBackup;
		}

		public void setVmxfBackup(String vmxfBackup) {
			this.vmxfBackup = vmxfBackup;
		}

	}

	/**
	 * One datastore on one side, identified by uuid and name, either of which may be left null.
	 */
	public static class DatastoreAttr {

		private String uuid;
		private String name;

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

	}

	/**
	 * Pairs a source datastore with the destination datastore it maps to; nothing here checks that
	 * both sides are set.
	 */
	public static class DatastoreEntry {

		private DatastoreAttr source;
		private DatastoreAttr destination;

		public DatastoreAttr getSource() {
			return source;
		}

		public void setSource(DatastoreAttr source) {
			this.source = source;
		}

		public DatastoreAttr getDestination() {
			return destination;
		}

		public void setDestination(DatastoreAttr destination) {
			this.destination = destination;
		}

	}
}
