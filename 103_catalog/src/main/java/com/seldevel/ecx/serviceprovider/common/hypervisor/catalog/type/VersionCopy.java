/*
 * Describes one copy of a protected version: its identity, session, time, storage profile, site
 * and hypervisor, plus a nested ProtectionInfo with policy and backup details. Both classes are
 * plain beans of getters and setters with no validation, so every reference field may be null
 * until set.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.List;

public class VersionCopy {
	private String id;
	private String name;
	private String sessionId;
	/**
	 * copyTime is a boxed Long and stays null when unset, unlike ProtectionInfo.copyTime, which is
	 * a primitive that defaults to 0.
	 */
	private Long copyTime;
	private Long storageProfileId;
	/**
	 * storageProfileName has no access modifier, so classes in this package can read and write it
	 * directly without going through the setter.
	 */
	String storageProfileName;
	private String siteId;
	private String recoveryPoint;
	/**
	 * primary is a primitive boolean, so an unset value reads as false rather than null.
	 */
	private boolean primary;
	private ProtectionInfo protectionInfo;
	/**
	 * versionSessionId is a Long while sessionId is a String; the class does no conversion between
	 * the two.
	 */
	private Long versionSessionId;
	/**
	 * mappings holds elements of any type and is stored and returned by reference, so changes
	 * through the getter alter this object.
	 */
	private List<Object> mappings;
	private String hypervisorId;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public Long getCopyTime() {
		return copyTime;
	}
	public void setCopyTime(Long copyTime) {
		this.copyTime = copyTime;
	}
	public Long getStorageProfileId() {
		return storageProfileId;
	}
	public void setStorageProfileId(Long storageProfileId) {
		this.storageProfileId = storageProfileId;
	}
	public String getStorageProfileName() {
		return storageProfileName;
	}
	public void setStorageProfileName(String storageProfileName) {
		this.storageProfileName = storageProfileName;
	}
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public String getRecoveryPoint() {
		return recoveryPoint;
	}
	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}
	public boolean isPrimary() {
		return primary;
	}
	public void setPrimary(boolean primary) {
		this.primary = primary;
	}
	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}
	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}
	public Long getVersionSessionId() {
		return versionSessionId;
	}
	public void setVersionSessionId(Long versionSessionId) {
		this.versionSessionId = versionSessionId;
	}
	public List<Object> getMappings() {
		return mappings;
	}
	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}
	/**
	 * Prints only the mappings; e.g. a list of "a" and "b" gives "Version Copy:Mappings:[a, b]",
	 * and an unset list gives "Version Copy:Mappings:null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Version Copy:");
		sb.append("Mappings:"+mappings);
		return sb.toString();
	}
	
	public String getHypervisorId() {
		return hypervisorId;
	}
	public void setHypervisorId(String hypervisorId) {
		this.hypervisorId = hypervisorId;
	}
	
	/**
	 * Static nested class, so it can be created without an enclosing VersionCopy instance.
	 */
	public static class ProtectionInfo {
		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		/**
		 * protectionTime is a nullable Long; null-check it before unboxing to avoid a
		 * NullPointerException.
		 */
		private Long protectionTime;
		private String protectionMethod;
		private String sppoBackupId;
		/**
		 * sppoBackupTime is held as a String, not a number, so no time arithmetic or format check
		 * happens here.
		 */
		private String sppoBackupTime;
		private String sppoDataMover;
		private String sppoDataCenter;
		private String sppoSourceVmName;
		/**
		 * copyTime is a primitive long: it cannot be null and reads 0 when never set, so an absent
		 * value shows up as 0.
		 */
		private long copyTime;
		
		public String getPolicyName() {
			return policyName;
		}
		public void setPolicyName(String policyName) {
			this.policyName = policyName;
		}
		public String getSubPolicyName() {
			return subPolicyName;
		}
		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}
		public String getSubPolicyType() {
			return subPolicyType;
		}
		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}	
		
		public String getProtectionMethod() {
			return protectionMethod;
		}
		public void setProtectionMethod(String protectionMethod) {
			this.protectionMethod = protectionMethod;
		}
		
		public Long getProtectionTime() {
			return protectionTime;
		}
		public void setProtectionTime(Long protectionTime) {
			this.protectionTime = protectionTime;
		}
		
		public String getSppoBackupId() {
			return sppoBackupId;
		}
		public void setSppoBackupId(String sppoBackupId) {
			this.sppoBackupId = sppoBackupId;
		}
		
		public String getSppoBackupTime() {
			return sppoBackupTime;
		}
		public void setSppoBackupTime(String sppoBackupTime) {
			this.sppoBackupTime = sppoBackupTime;
		}
		
		public String getSppoDataMover() {
			return sppoDataMover;
		}
		public void setSppoDataMover(String sppoDataMover) {
			this.sppoDataMover = sppoDataMover;
		}
		
		public String getSppoDataCenter() {
			return sppoDataCenter;
		}
		public void setSppoDataCenter(String sppoDataCenter) {
			this.sppoDataCenter = sppoDataCenter;
		}
		
		public String getSppoSourceVmName() {
			return sppoSourceVmName;
		}
		public void setSppoSourceVmName(String sppoSourceVmName) {
			this.sppoSourceVmName = sppoSourceVmName;
		}
		
		public long getCopyTime() {
			return copyTime;
		}
		public void setCopyTime(long copyTime) {
			this.copyTime = copyTime;
		}
				
	}

}
