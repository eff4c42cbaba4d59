/*
 * Jackson binding for one selected source resource. Unknown JSON properties are ignored at every
 * level. The nested links object is exposed only through null-safe getters that return the href of
 * the databases link or the server link.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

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
	private String type;

	@JsonProperty
	private String id;

    @JsonProperty
    private String rbacPath;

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
	 * Returns null when either the links object or the databases link is missing from the JSON, so
	 * callers must handle an absent link.
	 */
	public String getDatabasesHRef() {
		if ((links == null) || (links.databases == null)) {
			return null;
		}
		return links.databases.href;
	}

	/**
	 * Follows the same null rule as getDatabasesHRef, applied to the server link.
	 */
	public String getServerHRef() {
		if ((links == null) || (links.server == null)) {
			return null;
		}
		return links.server.href;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	/**
	 * Fields are protected and have no getters, so the outer class reads them directly.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		protected Link databases;

		@JsonProperty
		protected Link server;

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;

		@JsonProperty
		protected String href;
	}

	/**
	 * Maps path and parentFolderId from the JSON, and both can be read through getters.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Metadata {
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

}
