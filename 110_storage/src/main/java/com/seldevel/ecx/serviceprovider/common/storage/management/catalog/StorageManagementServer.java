/*
 * Holds one storage server's description as read from JSON: its fqdn, hostname and id, an init
 * status, version strings for the OS and several services, and a providerNodeId. Jackson fills it
 * through the setters; every field is a String and stays null when the JSON leaves it out.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageManagementServer {
	String fqdn;
	String hostname;
	String id;
	/**
	 * Snake_case names reach JSON unchanged, because Jackson takes the property name from
	 * getInit_status and the like by dropping get and lowercasing the first letter, giving
	 * init_status.
	 */
	String init_status;
	String nfs_version;
	String nginx_version;
	String os_name;
	String os_version;
	String samba_version;
	String uwsgi_version;
	String vsnap_version;
	String zfs_version;
	/**
	 * The only camelCase field, so its JSON key is providerNodeId rather than a snake_case form.
	 */
	String providerNodeId;

	public String getProviderNodeId() {
		return providerNodeId;
	}

	public void setProviderNodeId(String providerNodeId) {
		this.providerNodeId = providerNodeId;
	}

	public String getFqdn() {
		return fqdn;
	}

	public String getHostname() {
		return hostname;
	}

	public String getId() {
		return id;
	}

	public String getInit_status() {
		return init_status;
	}

	public String getNfs_version() {
		return nfs_version;
	}

	public String getNginx_version() {
		return nginx_version;
	}

	public String getOs_name() {
		return os_name;
	}

	public String getOs_version() {
		return os_version;
	}

	public String getSamba_version() {
		return samba_version;
	}

	public String getUwsgi_version() {
		return uwsgi_version;
	}

	public String getVsnap_version() {
		return vsnap_version;
	}

	public String getZfs_version() {
		return zfs_version;
	}

	public void setFqdn(String fqdn) {
		this.fqdn = fqdn;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInit_status(String init_status) {
		this.init_status = init_status;
	}

	public void setNfs_version(String nfs_version) {
		this.nfs_version = nfs_version;
	}

	public void setNginx_version(String nginx_version) {
		this.nginx_version = nginx_version;
	}

	public void setOs_name(String os_name) {
		this.os_name = os_name;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public void setSamba_version(String samba_version) {
		this.samba_version = samba_version;
	}

	public void setUwsgi_version(String uwsgi_version) {
		this.uwsgi_version = uwsgi_version;
	}

	public void setVsnap_version(String vsnap_version) {
		this.vsnap_version = vsnap_version;
	}

	public void setZfs_version(String zfs_version) {
		this.zfs_version = zfs_version;
	}

}
