package com.seldevel.ecx.serviceprovider.catalog.ibmfcm.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A vCenter object (datacenter, folder, vApp, VM) as the hypervisor API answers it: its id, name,
 * type (the API's resourceType), paths, its configuration (for a VM) and its links; the link "vmview" lists its
 * content. Two nodes are equal when their names are, so a browse tree finds a child by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VSphereNode {

	private String id;
	private String name;
	@JsonProperty("resourceType")
	private String type;
	private String metadataPath;
	private String rbacPath;
	private String parentFolderId;
	private Map<String, Object> config;
	private Links links;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty("vmview")
		private Link vspherevmview;

		public Link getVspherevmview() {
			return vspherevmview;
		}

		public void setVspherevmview(Link vspherevmview) {
			this.vspherevmview = vspherevmview;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		private String href;

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	/** Set by the browser from the folder the node was listed in; not part of the answer. */
	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public Map<String, Object> getConfig() {
		return config;
	}

	public void setConfig(Map<String, Object> config) {
		this.config = config;
	}

	public Links getLinks() {
		return links;
	}

	public void setLinks(Links links) {
		this.links = links;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof VSphereNode && name != null && name.equals(((VSphereNode) other).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
