/*
 * Jackson binding for one application instance: its id, type, host, name, cluster type and app
 * server VM details, plus links to its databases and app server VMs. Unknown JSON fields are
 * ignored.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationInstance {

	@JsonProperty
	private String id;
	@JsonProperty
	private String type;
	@JsonProperty
	private String host;
	@JsonProperty
	private String name;
	@JsonProperty
	private String clusterType;
	/**
	 * Stays null when the JSON lacks this key.
	 */
	@JsonProperty
	private List<DiscoverResult.AppServerVmInfo> appServerVmInfos;
	
	@JsonProperty
	private Links links;
	
	public String getId() {
		return this.id;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getClusterType() {
		return this.clusterType;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public String getName() {
		return this.name;
	}
	
	public List<DiscoverResult.AppServerVmInfo> getAppServerVmInfos() {
		return this.appServerVmInfos;
	}
	
	/**
	 * Gives the href of the databases link, or null when the links object or that link is missing;
	 * getAppServerVmsHRef does the same for the VM link.
	 */
	public String getDatabasesHRef() {
		if (links != null && links.databases != null) {
			return links.databases.href;
		} else {
			return null;
		}
	}
	
	public String getAppServerVmsHRef() {
		if (links != null && links.appServerVms != null) {
			return links.appServerVms.href;
		} else {
			return null;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		@JsonProperty
		protected Link databases;
		@JsonProperty
		protected Link appServerVms;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;
		@JsonProperty
		protected String href;
	}
}
