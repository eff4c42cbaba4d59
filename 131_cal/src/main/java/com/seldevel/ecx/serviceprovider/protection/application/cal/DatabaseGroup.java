/*
 * Jackson binding for a database group: its name, id, type, a clustered flag, app server VM
 * details, and links to the group's databases and servers. Unknown JSON fields are ignored.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseGroup {
	
	@JsonProperty
	private String name;
	@JsonProperty
	private String id;
	@JsonProperty("type")
	private String type;
	/**
	 * Defaults to false when the JSON omits this key.
	 */
	@JsonProperty
	private boolean isClustered;
	@JsonProperty
	private Links links;
	@JsonProperty
	private List<DiscoverResult.AppServerVmInfo> appServerVmInfos;
	
	public String getName() {
		return this.name;
	}
	
	public boolean isClustered() {
		return this.isClustered;
	}
	
	public String getId() {
		return this.id;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Returns null if the links object or its databases link is missing; getServersHRef applies
	 * the same check to the servers link.
	 */
	public String getDatabasesHRef() {
		if (links != null && links.databases != null) {
			return links.databases.href;
		} else {
			return null;
		}
	}
	
	public String getServersHRef() {
		if (links != null && links.servers != null) {
			return links.servers.href;
		} else {
			return null;
		}
	}
	
	/**
	 * Null when the JSON had no such list.
	 */
	public List<DiscoverResult.AppServerVmInfo> getAppServerVmInfos() {
		return this.appServerVmInfos;
	}
	
	// Links
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		protected Link databases;
		@JsonProperty
		protected Link servers;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;
		@JsonProperty
		protected String href;
	}
	
}
