/*
 * A bean that Jackson fills through its setters, skipping unknown properties; NetAppProviderNode
 * and PureStorageProviderNode extend it, with their own fields or none.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A provider node (storage or hypervisor server) as read from its REST resource: id, name, site,
 * address and the credentials a job connects with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceNode {

	/**
	 * Each field stays null until its setter runs, and no setter checks or trims the value it is
	 * given.
	 */
	private String id;
	private String name;
	private String siteId;
	private String uniqueId;
	private String hostAddress;
	private String username;
	private String password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * ProtectionServiceProviderUtils.isResourceExcluded calls a public getName by reflection, so
	 * for a SourceNode this value is what an exclusion pattern is matched against.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
