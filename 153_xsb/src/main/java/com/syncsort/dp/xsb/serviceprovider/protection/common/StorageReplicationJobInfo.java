/*
 * A mutable holder with no logic of its own. The run fills in the job-level retention, sub-policy
 * and source fields and the list of volumes. The copy handlers then set each volume's status, byte
 * count and provider fields and add one VolumeSnapshotInfo per snapshot. Getters return the live
 * lists and objects, so adding through getVolumeReplicationInfo() or getVolumeSnapshotInfo()
 * changes this object directly. Nothing here takes a lock, so handlers that write from several
 * threads must coordinate among themselves.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

/**
 * What a replication or copy (offload) run is to do: the volumes to copy, each from a source
 * storage server to a destination one (or a cloud partner), the retention at both ends and the
 * sub-policies it belongs to. The copy handlers fill each volume's status and snapshots.
 */
public class StorageReplicationJobInfo {

	/**
	 * A volume starts as NOTREPLICATED; the other values come only from callers through setStatus.
	 */
	public enum STATUS {
		NOTREPLICATED, COMPLETED, PARTIAL, FAILED, SKIPPED
	}

	/** Keep snapshots for age days, or keep the given number of instances (0: not set). */
	public static class Retention {
		/**
		 * Both are final, so a changed retention needs a new Retention; for example, new
		 * Retention(0, 3) sets only a count of three and new Retention(14, 0) only an age of
		 * fourteen days.
		 */
		private final int age;
		private final int instances;

		public Retention(int age, int instances) {
			this.age = age;
			this.instances = instances;
		}

		public int getAge() {
			return age;
		}

		public int getInstances() {
			return instances;
		}
	}

	/** One volume to copy. */
	public static class VolumeReplicationInfo {

		/** One snapshot of the volume and what became of it at the destination. */
		public static class VolumeSnapshotInfo {
			/**
			 * Source and destination ids of the same snapshot; dstVolumeKey is held apart from
			 * dstVolumeId and is not derived from it here.
			 */
			private String srcVolumeId;
			private String srcSnapshotId;
			private String dstVolumeId;
			private String dstVolumeKey;
			private String dstSnapshotId;
			private String snapshotName;
			private String snapshotVersionId;
			private String recoveryPoint;
			/**
			 * Boxed Long, so it stays null until a handler sets it.
			 */
			private Long protectionTime;
			/**
			 * Held by reference, so later changes the caller makes to this ProtectionInfo show
			 * through the getter.
			 */
			private ProtectionInfo protectionInfo;
			/**
			 * Starts false and is separate from the volume's own replicated flag; setting one does
			 * not set the other.
			 */
			private boolean replicated;
			/**
			 * Starts true, unlike the other flags here, which start false, so a handler has to
			 * clear it explicitly.
			 */
			private boolean catalog = true;
			private boolean logTemporary;
			/**
			 * Set together with lastMessage by the handlers as they see fit; nothing here ties the
			 * two together.
			 */
			private boolean unrecoverableError;
			private String lastMessage;
			/**
			 * The Long id stays null until set; the String id is held separately, and neither is
			 * derived from the other.
			 */
			private Long replicationSessionId;
			private String vsapReplicationSessionId;
			/**
			 * The snapshot's own values; the enclosing volume has fields of the same names, and
			 * nothing here copies one set into the other.
			 */
			private String storageType;
			private String partnerId;
			private String backupStorageId;
			private String backupStorageVolumeId;
			/**
			 * Primitive long, so an unset session reads as 0 rather than null.
			 */
			private long backupSessionId;

			public String getStorageType() {
				return storageType;
			}

			public void setStorageType(String storageType) {
				this.storageType = storageType;
			}

			public String getPartnerId() {
				return partnerId;
			}

			public void setPartnerId(String partnerId) {
				this.partnerId = partnerId;
			}

			public String getBackupStorageId() {
				return backupStorageId;
			}

			public void setBackupStorageId(String backupStorageId) {
				this.backupStorageId = backupStorageId;
			}

			public String getBackupStorageVolumeId() {
				return backupStorageVolumeId;
			}

			public void setBackupStorageVolumeId(String backupStorageVolumeId) {
				this.backupStorageVolumeId = backupStorageVolumeId;
			}

			/** The session that made the snapshot copied. */
			public long getBackupSessionId() {
				return backupSessionId;
			}

			public void setBackupSessionId(long backupSessionId) {
				this.backupSessionId = backupSessionId;
			}

			public String getSrcVolumeId() {
				return srcVolumeId;
			}

			public void setSrcVolumeId(String srcVolumeId) {
				this.srcVolumeId = srcVolumeId;
			}

			public String getSrcSnapshotId() {
				return srcSnapshotId;
			}

			public void setSrcSnapshotId(String srcSnapshotId) {
				this.srcSnapshotId = srcSnapshotId;
			}

			public String getDstVolumeId() {
				return dstVolumeId;
			}

			public void setDstVolumeId(String dstVolumeId) {
				this.dstVolumeId = dstVolumeId;
			}

			public String getDstVolumeKey() {
				return dstVolumeKey;
			}

			public void setDstVolumeKey(String dstVolumeKey) {
				this.dstVolumeKey = dstVolumeKey;
			}

			public String getDstSnapshotId() {
				return dstSnapshotId;
			}

			public void setDstSnapshotId(String dstSnapshotId) {
				this.dstSnapshotId = dstSnapshotId;
			}

			public String getSnapshotName() {
				return snapshotName;
			}

			public void setSnapshotName(String snapshotName) {
				this.snapshotName = snapshotName;
			}

			public String getSnapshotVersionId() {
				return snapshotVersionId;
			}

			public void setSnapshotVersionId(String snapshotVersionId) {
				this.snapshotVersionId = snapshotVersionId;
			}

			public String getRecoveryPoint() {
				return recoveryPoint;
			}

			public void setRecoveryPoint(String recoveryPoint) {
				this.recoveryPoint = recoveryPoint;
			}

			public Long getProtectionTime() {
				return protectionTime;
			}

			public void setProtectionTime(Long protectionTime) {
				this.protectionTime = protectionTime;
			}

			public ProtectionInfo getProtectionInfo() {
				return protectionInfo;
			}

			public void setProtectionInfo(ProtectionInfo protectionInfo) {
				this.protectionInfo = protectionInfo;
			}

			public boolean isReplicated() {
				return replicated;
			}

			public void setReplicated(boolean replicated) {
				this.replicated = replicated;
			}

			public boolean isCatalog() {
				return catalog;
			}

			public void setCatalog(boolean catalog) {
				this.catalog = catalog;
			}

			public boolean isLogTemporary() {
				return logTemporary;
			}

			public void setLogTemporary(boolean logTemporary) {
				this.logTemporary = logTemporary;
			}

			public boolean isUnrecoverableError() {
				return unrecoverableError;
			}

			public void setUnrecoverableError(boolean unrecoverableError) {
				this.unrecoverableError = unrecoverableError;
			}

			public String getLastMessage() {
				return lastMessage;
			}

			public void setLastMessage(String lastMessage) {
				this.lastMessage = lastMessage;
			}

			public Long getReplicationSessionId() {
				return replicationSessionId;
			}

			public void setReplicationSessionId(Long replicationSessionId) {
				this.replicationSessionId = replicationSessionId;
			}

			public String getVsapReplicationSessionId() {
				return vsapReplicationSessionId;
			}

			public void setVsapReplicationSessionId(String vsapReplicationSessionId) {
				this.vsapReplicationSessionId = vsapReplicationSessionId;
			}
		}

		/**
		 * Source and destination are each named by a storage server id plus a storage id; the
		 * provider fields below carry the cloud partner side.
		 */
		private String srcStorageServerId;
		private String srcStorageId;
		private String dstStorageServerId;
		private String dstStorageId;
		private String volumeId;
		private String volumeName;
		private String targetVolumeName;
		private String storageType;
		private String fsType;
		private String subPolicyName;
		/**
		 * The volume's own source, held apart from the job-level replicationSource; neither is
		 * copied into the other here.
		 */
		private String replicationSource;
		private boolean base;
		private boolean replicated;
		/**
		 * Starts at 0 and is only replaced by setByteTransferred, never added to here; a handler
		 * that counts in steps must sum the bytes itself.
		 */
		private long byteTransferred;
		/**
		 * Every new volume starts NOTREPLICATED, so a volume no handler touched still reads as not
		 * copied.
		 */
		private STATUS status = STATUS.NOTREPLICATED;
		private String backupStorageId;
		private String backupStorageVolumeId;
		/**
		 * Null until set; these hold one field for each value OffloadProviderInfo carries: partner
		 * id, provider id, url, provider, type, logical name, bucket and endpoint.
		 */
		private String partnerId;
		private String providerId;
		private String providerURL;
		private String providerName;
		private String providerType;
		private String providerLogicalName;
		private String providerBucket;
		private String providerEndPoint;
		/**
		 * Null until a handler sets it.
		 */
		private StorageSnapshotReplication replicatedSnapshot;
		/**
		 * Null until set, unlike volumeSnapshotInfo, which starts as an empty list, so readers
		 * must check for null before iterating.
		 */
		private Collection<StorageCatalogSnapshot> catalogSnapshotToOffload;
		/**
		 * Starts empty so handlers can add snapshots without first creating a list.
		 */
		private List<VolumeSnapshotInfo> volumeSnapshotInfo = new ArrayList<VolumeSnapshotInfo>();
		private boolean volumeCondenseFailed;

		/** Whether removing the copied volume's old snapshots failed. */
		public boolean isVolumeCondenseFailed() {
			return volumeCondenseFailed;
		}

		public void setVolumeCondenseFailed(boolean volumeCondenseFailed) {
			this.volumeCondenseFailed = volumeCondenseFailed;
		}

		public String getSrcStorageServerId() {
			return srcStorageServerId;
		}

		public void setSrcStorageServerId(String srcStorageServerId) {
			this.srcStorageServerId = srcStorageServerId;
		}

		public String getSrcStorageId() {
			return srcStorageId;
		}

		public void setSrcStorageId(String srcStorageId) {
			this.srcStorageId = srcStorageId;
		}

		public String getDstStorageServerId() {
			return dstStorageServerId;
		}

		public void setDstStorageServerId(String dstStorageServerId) {
			this.dstStorageServerId = dstStorageServerId;
		}

		public String getDstStorageId() {
			return dstStorageId;
		}

		public void setDstStorageId(String dstStorageId) {
			this.dstStorageId = dstStorageId;
		}

		public String getVolumeId() {
			return volumeId;
		}

		public void setVolumeId(String volumeId) {
			this.volumeId = volumeId;
		}

		public String getVolumeName() {
			return volumeName;
		}

		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}

		public String getTargetVolumeName() {
			return targetVolumeName;
		}

		public void setTargetVolumeName(String targetVolumeName) {
			this.targetVolumeName = targetVolumeName;
		}

		public String getStorageType() {
			return storageType;
		}

		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}

		public String getFsType() {
			return fsType;
		}

		public void setFsType(String fsType) {
			this.fsType = fsType;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		public String getReplicationSource() {
			return replicationSource;
		}

		public void setReplicationSource(String replicationSource) {
			this.replicationSource = replicationSource;
		}

		public boolean isBase() {
			return base;
		}

		public void setBase(boolean base) {
			this.base = base;
		}

		public boolean isReplicated() {
			return replicated;
		}

		public void setReplicated(boolean replicated) {
			this.replicated = replicated;
		}

		public long getByteTransferred() {
			return byteTransferred;
		}

		public void setByteTransferred(long byteTransferred) {
			this.byteTransferred = byteTransferred;
		}

		public STATUS getStatus() {
			return status;
		}

		public void setStatus(STATUS status) {
			this.status = status;
		}

		public String getBackupStorageId() {
			return backupStorageId;
		}

		public void setBackupStorageId(String backupStorageId) {
			this.backupStorageId = backupStorageId;
		}

		public String getBackupStorageVolumeId() {
			return backupStorageVolumeId;
		}

		public void setBackupStorageVolumeId(String backupStorageVolumeId) {
			this.backupStorageVolumeId = backupStorageVolumeId;
		}

		public String getPartnerId() {
			return partnerId;
		}

		public void setPartnerId(String partnerId) {
			this.partnerId = partnerId;
		}

		public String getProviderId() {
			return providerId;
		}

		public void setProviderId(String providerId) {
			this.providerId = providerId;
		}

		public String getProviderURL() {
			return providerURL;
		}

		public void setProviderURL(String providerURL) {
			this.providerURL = providerURL;
		}

		public String getProviderName() {
			return providerName;
		}

		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}

		public String getProviderType() {
			return providerType;
		}

		public void setProviderType(String providerType) {
			this.providerType = providerType;
		}

		public String getProviderLogicalName() {
			return providerLogicalName;
		}

		public void setProviderLogicalName(String providerLogicalName) {
			this.providerLogicalName = providerLogicalName;
		}

		public String getProviderBucket() {
			return providerBucket;
		}

		public void setProviderBucket(String providerBucket) {
			this.providerBucket = providerBucket;
		}

		public String getProviderEndPoint() {
			return providerEndPoint;
		}

		public void setProviderEndPoint(String providerEndPoint) {
			this.providerEndPoint = providerEndPoint;
		}

		public StorageSnapshotReplication getReplicatedSnapshot() {
			return replicatedSnapshot;
		}

		public void setReplicatedSnapshot(StorageSnapshotReplication replicatedSnapshot) {
			this.replicatedSnapshot = replicatedSnapshot;
		}

		/**
		 * Returns the collection exactly as it was given, not a copy.
		 */
		public Collection<StorageCatalogSnapshot> getCatalogSnapshotToOffload() {
			return catalogSnapshotToOffload;
		}

		public void setCatalogSnapshotToOffload(Collection<StorageCatalogSnapshot> catalogSnapshotToOffload) {
			this.catalogSnapshotToOffload = catalogSnapshotToOffload;
		}

		/**
		 * The live list: entries added through it belong to this volume at once.
		 */
		public List<VolumeSnapshotInfo> getVolumeSnapshotInfo() {
			return volumeSnapshotInfo;
		}

		/**
		 * Replaces the whole list; entries added to the old list are no longer part of this
		 * volume, and a null argument is stored as is.
		 */
		public void setVolumeSnapshotInfo(List<VolumeSnapshotInfo> volumeSnapshotInfo) {
			this.volumeSnapshotInfo = volumeSnapshotInfo;
		}
	}

	/**
	 * Starts empty; callers add volumes through the getter or replace the list with the setter.
	 */
	private List<VolumeReplicationInfo> volumeReplicationInfo = new ArrayList<VolumeReplicationInfo>();
	/**
	 * Both are null until set; the source and destination ends are set independently.
	 */
	private Retention sourceRetention;
	private Retention destinationRetention;
	private String subPolicyId;
	private String subPolicyName;
	/**
	 * Held next to the run's own subPolicyId and subPolicyName; nothing in this class links the
	 * two pairs.
	 */
	private String backupSubPolicyName;
	private String backupSubPolicyType;
	private String replicationSource;
	/**
	 * Boxed, so null (never set) is kept apart from an explicit false.
	 */
	private Boolean wormProtected;
	private String jobType;

	/** The kind of copy run (e.g. "Replication", "Offload"). */
	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	/**
	 * The live list, not a copy, so changes made through it change this job.
	 */
	public List<VolumeReplicationInfo> getVolumeReplicationInfo() {
		return volumeReplicationInfo;
	}

	/**
	 * Replaces the list; volumes added to the old list are dropped from this job.
	 */
	public void setVolumeReplicationInfo(List<VolumeReplicationInfo> volumeReplicationInfo) {
		this.volumeReplicationInfo = volumeReplicationInfo;
	}

	public Retention getSourceRetention() {
		return sourceRetention;
	}

	public void setSourceRetention(Retention sourceRetention) {
		this.sourceRetention = sourceRetention;
	}

	public Retention getDestinationRetention() {
		return destinationRetention;
	}

	public void setDestinationRetention(Retention destinationRetention) {
		this.destinationRetention = destinationRetention;
	}

	public String getSubPolicyId() {
		return subPolicyId;
	}

	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getBackupSubPolicyName() {
		return backupSubPolicyName;
	}

	public void setBackupSubPolicyName(String backupSubPolicyName) {
		this.backupSubPolicyName = backupSubPolicyName;
	}

	public String getBackupSubPolicyType() {
		return backupSubPolicyType;
	}

	public void setBackupSubPolicyType(String backupSubPolicyType) {
		this.backupSubPolicyType = backupSubPolicyType;
	}

	/** Where the copy reads from: the backup itself, or its replica ("REPLICATION"). */
	public String getReplicationSource() {
		return replicationSource;
	}

	/**
	 * Stored as given, with no check against "REPLICATION" or any other value.
	 */
	public void setReplicationSource(String replicationSource) {
		this.replicationSource = replicationSource;
	}

	/**
	 * Returns null when never set, so unboxing it directly into a boolean would throw.
	 */
	public Boolean getWormProtected() {
		return wormProtected;
	}

	public void setWormProtected(Boolean wormProtected) {
		this.wormProtected = wormProtected;
	}
}
