package com.syncsort.dp.xsb.service.commons;

import java.util.List;

/**
 * Describes a kind of resource an API part registers (application servers, clouds, storage ...):
 * its endpoints, RBAC paths and permissions, and the resources registered ("enlisted").
 */
public interface ResourceProviderInfo {

	String getName();

	String getDisplayName();

	String getEndpoint();

	String getCreateEndpoint();

	String getEditEndpoint(Enlisted enlisted);

	String getDeleteEndpoint(Enlisted enlisted);

	String getRbacPath(String siteId);

	String getRbacPath(Enlisted enlisted, String siteId);

	String getSiteId(long providerId);

	List<String> getIdentityHrefs(long providerId);

	List<Enlisted> getEnlisted();

	String getCreatePermissionString();

	String getEditPermissionString();

	String getDeletePermissionString();

	/**
	 * @return whether a resource of this kind counts as in use by the general association check
	 *         before it is deleted
	 */
	boolean useDefaultDeletionInUseCheck();

	/**
	 * One registered resource.
	 */
	public static class Enlisted {

		private String id;
		private String name;
		private String comment;
		private String address;
		private String endpoint;
		private String providerName;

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

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(String endpoint) {
			this.endpoint = endpoint;
		}

		public String getProviderName() {
			return providerName;
		}

		public void setProviderName(String providerName) {
			this.providerName = providerName;
		}
	}
}
