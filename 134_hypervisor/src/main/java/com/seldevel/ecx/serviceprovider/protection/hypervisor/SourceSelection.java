/*
 * Holds a source selection read from JSON by Jackson, with nested links and metadata objects;
 * unknown properties are ignored at every level. The getters flatten the nested values. The
 * metadata-based getters return null when metadata is absent, while the link hrefs are read
 * without that check.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceSelection {
	
	@JsonProperty
	private String name;
	@JsonProperty
	private String resourceType;
	@JsonProperty
	private Links links;
	@JsonProperty
	private Metadata metadata;
	@JsonProperty
	private String rbacPath;
	@JsonProperty
	private String type;
	@JsonProperty
	private String id;
	@JsonProperty
	private String morVal;
	
	public String getRbacPath() {
		return rbacPath;
	}
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	public String getName() {
		return name;
	}
	public String getResourceType() {
		return resourceType;
	}
	
	/**
	 * Requires the JSON to contain both links and its datastores entry; otherwise a
	 * NullPointerException is thrown.
	 */
	public String getDatastoresHRef() {
		return links.datastores.href;
	}
	
	/**
	 * Has the same precondition for the vms link.
	 */
	public String getVMsHRef() {
		return links.vms.href;
	}
	
	public String getMetadataPath() {
		if (metadata != null)
			return metadata.getPath() ;
		else
			return null;
	}
	
	public String getParentFolderId() {
		if (metadata != null)
			return metadata.getParentFolderId() ;
		else
			return null;
	}
	
	/**
	 * Only href is read by this class; rel is kept as it came from the JSON.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;
		@JsonProperty
		protected String href;
		
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links{
		@JsonProperty
		protected Link datastores;
		@JsonProperty
		protected Link vms;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata{
		@JsonProperty
		private String path;
		@JsonProperty
		private String parentFolderId;

		public String getPath() {
			return path;
		}
		
		public String getParentFolderId() {
			return parentFolderId;
		}
		
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getMorVal() {
		return morVal;
	}

	/**
	 * morVal can come from the JSON or be overwritten here.
	 */
	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

}
