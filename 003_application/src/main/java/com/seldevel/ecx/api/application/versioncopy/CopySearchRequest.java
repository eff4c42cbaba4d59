package com.seldevel.ecx.api.application.versioncopy;

import java.util.List;

/**
 * Body of a copy search: the resources whose latest matching copy is wanted and the conditions a
 * copy must meet (protection time range, sub-policy type, protection method, excluded sub-policy
 * types and location).
 */
public class CopySearchRequest {

	private List<String> resourceIds;
	private String protectionTimeStart;
	private String protectionTimeEnd;
	private String subPolicyType;
	private String protectionMethod;
	private List<String> excludeSubPolicyTypes;
	private Location location;

	public List<String> getResourceIds() {
		return resourceIds;
	}

	public void setResourceIds(List<String> resourceIds) {
		this.resourceIds = resourceIds;
	}

	public String getProtectionTimeStart() {
		return protectionTimeStart;
	}

	public void setProtectionTimeStart(String protectionTimeStart) {
		this.protectionTimeStart = protectionTimeStart;
	}

	public String getProtectionTimeEnd() {
		return protectionTimeEnd;
	}

	public void setProtectionTimeEnd(String protectionTimeEnd) {
		this.protectionTimeEnd = protectionTimeEnd;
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

	public List<String> getExcludeSubPolicyTypes() {
		return excludeSubPolicyTypes;
	}

	public void setExcludeSubPolicyTypes(List<String> excludeSubPolicyTypes) {
		this.excludeSubPolicyTypes = excludeSubPolicyTypes;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/** Where the copy is: a type (site, cloud, archive, repository or tape) and the id of that place. */
	public static class Location {
		private String type;
		private String id;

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
	}
}
