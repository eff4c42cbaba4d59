/*
 * Mutable bean for one source entry of a policy, with a nested holder for the registration name
 * and path.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * One "source" entry of a policy: the selected resource, whether it is included, and where it was
 * registered.
 */
public class PolicySourceSelection {

	/**
	 * Href and id both identify the selected resource; both are stored as given, and nothing here
	 * checks that they match.
	 */
	private String href;
	private String resourceType;
	/**
	 * Boxed Boolean with three states: true, false, or null when not given. Unboxing a null into a
	 * boolean throws NullPointerException, so check for null first.
	 */
	private Boolean include;
	private String id;
	private String name;
	private ResourceRegistrationInfo resourceRegistrationInfo;

	/**
	 * Static nested holder for a name and path; it may be null on the entry when no registration
	 * info was given.
	 */
	public static class ResourceRegistrationInfo {
		private String name;
		private String path;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public Boolean getInclude() {
		return include;
	}

	public void setInclude(Boolean include) {
		this.include = include;
	}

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

	public ResourceRegistrationInfo getResourceRegistrationInfo() {
		return resourceRegistrationInfo;
	}

	public void setResourceRegistrationInfo(ResourceRegistrationInfo resourceRegistrationInfo) {
		this.resourceRegistrationInfo = resourceRegistrationInfo;
	}
}
