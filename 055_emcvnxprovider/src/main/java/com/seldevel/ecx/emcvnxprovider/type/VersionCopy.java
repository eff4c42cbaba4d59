/*
 * Plain bean for one copy of a version: its id, whether it is the primary copy, the ProtectionInfo
 * naming the policy and sub-policy that made it with two timestamps, and an untyped list of
 * mappings. Nothing is computed here; callers fill and read every field through the accessors.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import java.util.List;

/**
 * One copy of a version.
 */
public class VersionCopy {

	private String id;
	/**
	 * A primitive boolean, so a copy whose flag was never set reads false, never null.
	 */
	private boolean primary;
	private ProtectionInfo protectionInfo;
	/**
	 * Elements are typed only as Object, so callers must cast them; the list stays null until set.
	 */
	private List<Object> mappings;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getPrimary() {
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

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}

	/**
	 * The policy that made the copy and when.
	 */
	public static class ProtectionInfo {

		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		/**
		 * Both times are primitive longs and read 0 until set, so 0 cannot be told apart from an
		 * unset time.
		 */
		private long protectionTime;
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

		public long getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(long protectionTime) {
			this.protectionTime = protectionTime;
		}

		public long getCopyTime() {
			return copyTime;
		}

		public void setCopyTime(long copyTime) {
			this.copyTime = copyTime;
		}

	}

}
