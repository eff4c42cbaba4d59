/*
 * Holds four strings read by Jackson from the plugin's JSON; a PluginLun refers to one of these as
 * its private iSCSI target.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An iSCSI target of the storage: its name, address and IQN.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginIscsiTarget {
	private String id;
	private String name;
	private String ipAddress;
	/**
	 * The IQN is kept as given, with no format check.
	 */
	private String iqn;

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

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIqn() {
		return iqn;
	}

	public void setIqn(String iqn) {
		this.iqn = iqn;
	}
}
