/*
 * Extends ApplicationObjectDTO with storage, grouping and eligibility data: file paths, data and
 * log volume ids, preferred nodes, group and folder keys, labels, used and total sizes, job group
 * name, file system type, subtype, storage class key and untyped metadata. Three nested holders
 * describe parts of this data: DatabasePath for each file location, DatabaseEligility for one
 * yes/no verdict with a reason, and DatabaseEligilities bundling the verdicts for backup, log
 * backup and snapshot. getVersionId is the only derived value.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

import javax.persistence.Transient;

public class DatabaseInfo extends ApplicationObjectDTO {
	private List<DatabasePath> paths;
	/**
	 * Set through setDatabaseEligilities but read through getEligibility, so the two accessor
	 * names differ.
	 */
	private DatabaseEligilities eligibility;
	private List<String> dataVolumeIds;
	private List<String> logVolumeIds;
	private List<String> preferredNodes;
	private String databaseGroupPk;
	private List<String> folderPks;
	private List<String> labelPks;
	/**
	 * Both sizes are longs that default to 0 when never set. Nothing here checks that usedSize
	 * stays at or below totalSize.
	 */
	private long usedSize;
	private long totalSize;
	private String jobGroupName;
	private String fsType;
	private String subType;
	private @Transient Object metadata;
	private String storageClassPk;
	
	public List<String> getFolderPks() {
		return folderPks;
	}

	public void setFolderPks(List<String> folderPks) {
		this.folderPks = folderPks;
	}

	public List<DatabasePath> getPaths() {
		return paths;
	}

	public void setPaths(List<DatabasePath> paths) {
		this.paths = paths;
	}

	public DatabaseEligilities getEligibility() {
		return eligibility;
	}

	public void setDatabaseEligilities(DatabaseEligilities eligibilities) {
		this.eligibility = eligibilities;
	}

	public List<String> getDataVolumeIds() {
		return dataVolumeIds;
	}

	public void setDataVolumeIds(List<String> ids) {
		this.dataVolumeIds = ids;
	}

	public List<String> getLogVolumeIds() {
		return logVolumeIds;
	}

	public void setLogVolumeIds(List<String> ids) {
		this.logVolumeIds = ids;
	}

	public String getDatabaseGroupPk() {
		return databaseGroupPk;
	}

	public void setDatabaseGroupPk(String databaseGroupPk) {
		this.databaseGroupPk = databaseGroupPk;
	}

	public long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long size) {
		this.totalSize = size;
	}
	
	public List<String> getPreferredNodes() {
		return preferredNodes;
	}

	public void setPreferredNodes(List<String> nodes) {
		this.preferredNodes = nodes;
	}

	/**
	 * Offers getters only, so no method here can fill backup, logbackup or snapshot. Each reads
	 * null unless its private field is written by other means.
	 */
	public static class DatabaseEligilities {
		private DatabaseEligility backup;
		private DatabaseEligility logbackup;
		private DatabaseEligility snapshot;

		public DatabaseEligility getBackup() {
			return backup;
		}

		public DatabaseEligility getLogbackup() {
			return logbackup;
		}

		public DatabaseEligility getSnapshot() {
			return snapshot;
		}

	}

	/**
	 * A verdict pair: eligible is false until set, and reason is free text.
	 */
	public static class DatabaseEligility {
		private boolean eligible;
		private String reason;

		public boolean isEligible() {
			return eligible;
		}

		public void setEligible(boolean eligible) {
			this.eligible = eligible;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

	}

	public static class DatabasePath {
		private String name;
		private String mountPoint;
		private String fileType;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMountPoint() {
			return mountPoint;
		}

		public void setMountPoint(String mountPoint) {
			this.mountPoint = mountPoint;
		}

		public String getFileType() {
			return fileType;
		}

		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

	}
	
	 /**
	  * Joins a fixed prefix, the inherited primary key and the session id with dots. For example,
	  * key 42 and session 7 give database.42.7, and a null key or id appears as the text null.
	  */
	 public String getVersionId() {
		 String versionId="database."+getPrimaryKey()+"."+getSessionId();
		 return versionId;
	 }

	public List<String> getLabelPks() {
		return labelPks;
	}

	public void setLabelPks(List<String> labelPks) {
		this.labelPks = labelPks;
	}

	public String getJobGroupName() {
		return jobGroupName;
	}

	public void setJobGroupName(String jobGroupName) {
		this.jobGroupName = jobGroupName;
	}
	
	public String getFsType() {
		return fsType;
	}

	public void setFsType(String fsType) {
		this.fsType = fsType;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public Object getMetadata() {
		return metadata;
	}

	public void setMetadata(Object metadata) {
		this.metadata = metadata;
	}

	public String getStorageClassPk() {
		return storageClassPk;
	}

	public void setStorageClassPk(String storageClassPk) {
		this.storageClassPk = storageClassPk;
	}
}
