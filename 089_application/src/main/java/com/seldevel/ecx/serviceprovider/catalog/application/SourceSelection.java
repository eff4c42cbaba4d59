/*
 * Jackson data holder with the same shape as Source, except that its links carry only a vms link,
 * so there is no datastores getter. Unknown JSON properties are ignored, and morVal and rbacPath
 * are the only fields with setters.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceSelection
{
	@JsonProperty private String   name;
	@JsonProperty private String   resourceType;
	@JsonProperty private Links    links;
	@JsonProperty private Metadata metadata;
	@JsonProperty private String   type;
	@JsonProperty private String id;
	@JsonProperty private String morVal;
	@JsonProperty private String   rbacPath;

	public String getRbacPath() { return rbacPath; }
    public void setRbacPath(String value) { this.rbacPath = value; }

	public String getName() { return name; }
	public String getResourceType() { return resourceType; }
	/**
	 * Dereferences links and links.vms without checks, so a selection parsed without a vms link
	 * throws NullPointerException here; the metadata getters return null instead.
	 */
	public String getVMsHRef() {return links.vms.href; }

	public String getMetadataPath() {
		return metadata != null ? metadata.getPath() : null;
	}

	public String getParentFolderId() {
		return metadata != null ? metadata.getParentFolderId() : null;
	}

	public String getType() { return type; }
	public String getId() { return id; }
	public String getMorVal() { return morVal; }
	public void setMorVal(String morVal) { this.morVal = morVal; }

	/**
	 * Holds only the vms link; any other link in the JSON is dropped by ignoreUnknown.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links
	{
		@JsonProperty protected Link vms;

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty protected String rel;
		@JsonProperty protected String href;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
		@JsonProperty private  String path;
		@JsonProperty private String parentFolderId;

		public String getPath() {
			return path;
		}

		public String getParentFolderId() {
			return parentFolderId;
		}
	}

}
