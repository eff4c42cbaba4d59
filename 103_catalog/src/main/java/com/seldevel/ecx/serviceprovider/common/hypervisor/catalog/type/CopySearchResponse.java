/*
 * Holds the result of a copy search for one resource type as a list of id and copy pairs, with
 * plain getters and setters.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type;

import java.util.List;

public class CopySearchResponse {
	private String resourceType;
	private List<ResourceCopy> resourceCopies;
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public List<ResourceCopy> getResourceCopies() {
		return resourceCopies;
	}
	public void setResourceCopies(List<ResourceCopy> resourceCopies) {
		this.resourceCopies = resourceCopies;
	}
	
	/**
	 * Pairs an id with its copy; copy is typed Object, so callers must cast it to whatever type
	 * they stored.
	 */
	public static class ResourceCopy{
		private String id;
		private Object copy;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public Object getCopy() {
			return copy;
		}
		public void setCopy(Object copy) {
			this.copy = copy;
		}
		
		
	}
}
