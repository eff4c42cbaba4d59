/*
 * Jackson data holder for a source entry read from JSON, with unknown properties ignored at every
 * nesting level. Links and Metadata nest inside it, and the getters flatten them so callers read
 * href, path and folder values directly. Only morVal and rbacPath have setters, so those two can
 * be changed after parsing.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Source
{
	@JsonProperty private String   name;
	@JsonProperty private String   resourceType;
	@JsonProperty private Links    links;
	@JsonProperty private Metadata metadata;
	@JsonProperty private String   type;
	@JsonProperty private String   id;
	@JsonProperty private String morVal;
	@JsonProperty private String   rbacPath;

	public String getRbacPath() { return rbacPath; }
    public void setRbacPath(String value) { this.rbacPath = value; }

	public String getName() { return name; }
	public String getResourceType() { return resourceType; }
	/**
	 * Both href getters dereference links and the named link without checks. If either was missing
	 * from the JSON they throw NullPointerException, whereas the metadata getters return null.
	 */
	public String getDatastoresHRef() { return links.datastores.href; }
	public String getVMsHRef() { return links.vms.href; }
	public String getMetadataPath() {
		return metadata != null ? metadata.getPath() : null;
	}

	public String getParentFolderId() {
		return metadata != null ? metadata.getParentFolderId() : null;
	}

	public String getType() { return type; }
	public String getId() { return id; }
	public String getMorVal() { return morVal; }
    public void setMorVal(String value) { morVal = value; }

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links
	{
		@JsonProperty protected Link datastores;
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
