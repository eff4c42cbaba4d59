/*
 * Holds one database version as a bean that Jackson serializes, with setter calls such as the
 * assembler's filling it in. Because of the class-level NON_NULL rule, any field left null is
 * dropped from the JSON. The fixed resourceType and the primitive sizes are never null, so they
 * always appear. Two nested classes model backup and log-backup eligibility as a flag plus a
 * reason.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationDatabaseResource extends BaseResourceSupport {

	private String name;
	private String type;
	/**
	 * Final and set here with no setter, so every instance reports "database" through
	 * getResourceType and the value is always serialized.
	 */
	private final String resourceType = "database";
	private String id;
	private String host;
	private String serverType;
	private String hostInstance;
	private String databaseGroupPk;
	private String providerNodeId;
	private String hypervisorId;
	private String providerUniqueId;
	/**
	 * Boxed so that an unset session can be left out of the JSON. The assembler fills it from a
	 * primitive long, so on that path it is always present.
	 */
	private Long sessionId;
	private String jobId;
	private String rbacPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getHostInstance() {
		return hostInstance;
	}

	public void setHostInstance(String hostInstance) {
		this.hostInstance = hostInstance;
	}

	public String getDatabaseGroupPk() {
		return databaseGroupPk;
	}

	public void setDatabaseGroupPk(String databaseGroupPk) {
		this.databaseGroupPk = databaseGroupPk;
	}

	public String getProviderNodeId() {
		return providerNodeId;
	}

	public void setProviderNodeId(String providerNodeId) {
		this.providerNodeId = providerNodeId;
	}

	public String getHypervisorId() {
		return hypervisorId;
	}

	public void setHypervisorId(String hypervisorId) {
		this.hypervisorId = hypervisorId;
	}

	public String getProviderUniqueId() {
		return providerUniqueId;
	}

	public void setProviderUniqueId(String providerUniqueId) {
		this.providerUniqueId = providerUniqueId;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Parameter to capture/retrieve the rbac path of an resource/object.
	 */
	public String getRbacPath() {
		return rbacPath;
	}

	/**
	 * The assembler builds this from the RBAC name of the application type, the instance key and
	 * the database key. toResource then passes it unchanged to the permission check.
	 */
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	/**
	 * Setters store the caller's list reference as given, so later changes made through that list
	 * show up in this resource.
	 */
	private List<String> dataVolumeIds;

	public List<String> getDataVolumeIds() {
		return dataVolumeIds;
	}

	public void setDataVolumeIds(List<String> dataVolumeIds) {
		this.dataVolumeIds = dataVolumeIds;
	}

	private List<String> logVolumeIds;

	public List<String> getLogVolumeIds() {
		return logVolumeIds;
	}

	public void setLogVolumeIds(List<String> logVolumeIds) {
		this.logVolumeIds = logVolumeIds;
	}

	/**
	 * Groups eligibility for two operations, log backup and backup, each with its own flag and
	 * reason. Either slot may be left null.
	 */
	public static class DatabaseEligibilities {
		private DatabaseEligibility logbackup;
		private DatabaseEligibility backup;

		public DatabaseEligibility getLogbackup() {
			return logbackup;
		}

		public void setLogbackup(DatabaseEligibility logbackup) {
			this.logbackup = logbackup;
		}

		public DatabaseEligibility getBackup() {
			return backup;
		}

		public void setBackup(DatabaseEligibility backup) {
			this.backup = backup;
		}
	};

	/**
	 * One eligibility verdict: eligible defaults to false and reason to null until they are set.
	 */
	public static class DatabaseEligibility {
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

	/**
	 * With default Jackson naming, the JSON key comes from the getDatabaseEligibilities accessor,
	 * not from this field's name. The assembler copies it from DatabaseInfo.getEligibility.
	 */
	private DatabaseInfo.DatabaseEligilities eligibility;

	public DatabaseInfo.DatabaseEligilities getDatabaseEligibilities() {
		return eligibility;
	}

	public void setDatabaseEligibilities(DatabaseInfo.DatabaseEligilities eligibilities) {
		this.eligibility = eligibilities;
	}




    private String fsType;

	private String metadataPath;

	private List<String> alternatePaths;

	private List<String> storageProfiles;

	/**
	 * Elements use the path type from DatabaseInfo and are copied straight from the version the
	 * assembler maps.
	 */
	private List<DatabaseInfo.DatabasePath> paths;

	private String location;

	private String subType;
	
	private String logBackupPolicy;
	
	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}
	
	public List<String> getAlternatePaths() {
		return alternatePaths;
	}

	public void setAlternatePaths(List<String> alternatePaths) {
		this.alternatePaths = alternatePaths;
	}

	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}

	public List<DatabaseInfo.DatabasePath> getPaths() {
		return paths;
	}

	public void setPaths(List<DatabaseInfo.DatabasePath> paths) {
		this.paths = paths;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * These are primitives that start at 0, so NON_NULL never drops them, and an unset size cannot
	 * be told apart from a size of zero.
	 */
	private long usedSize;
	private long totalSize;
    private String jobGroupName;
    
	public long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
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

	public String getLogBackupPolicy() {
		return logBackupPolicy;
	}

	public void setLogBackupPolicy(String logBackupPolicy) {
		this.logBackupPolicy = logBackupPolicy;
	}

}
