package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a copy search: the resources whose latest matching copy is wanted, by id alone
 * (resourceIds) or by id with the id of the VM they belong to (parentResourceIds, for attachments),
 * and the conditions a copy must meet (protection time range and location).
 */
public class CopySearchRequest {

	private List<String> resourceIds;
	private List<ParentResourceId> parentResourceIds;
	private String protectionTimeStart;
	private String protectionTimeEnd;
	private Location location;

	public List<String> getResourceIds() {
		return resourceIds;
	}

	public void setResourceIds(List<String> resourceIds) {
		this.resourceIds = resourceIds;
	}

	public List<ParentResourceId> getParentResourceIds() {
		return parentResourceIds;
	}

	public void setParentResourceIds(List<ParentResourceId> parentResourceIds) {
		this.parentResourceIds = parentResourceIds;
	}

	/**
	 * Every resource asked for, in request order: first the plain ids (with no parent), then those
	 * given with a parent.
	 */
	public List<ParentResourceId> getAllResourceIds() {
		List<ParentResourceId> all = new ArrayList<ParentResourceId>();
		if (resourceIds != null) {
			for (String resourceId : resourceIds) {
				ParentResourceId id = new ParentResourceId();
				id.setResourceId(resourceId);
				all.add(id);
			}
		}
		if (parentResourceIds != null) {
			all.addAll(parentResourceIds);
		}
		return all;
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

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/** A resource id with the id of the object it belongs to (null for none). */
	public static class ParentResourceId {
		private String resourceId;
		private String parentId;

		public String getResourceId() {
			return resourceId;
		}

		public void setResourceId(String resourceId) {
			this.resourceId = resourceId;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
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
