/*
 * Holds a Vsnap system's description as read from JSON by Jackson: its id, host naming, the ads_
 * settings, init status and component versions, all kept as plain strings with no parsing or
 * checks. Jackson binds each key through the matching getter and setter, whose names keep the
 * snake_case of the keys, so renaming an accessor changes the JSON key it reads and writes.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Keys with no matching property are dropped instead of failing the read, and absent keys leave
 * their field null; for example {"id":"a1","hostname":"h","extra":5} sets only system_Id and
 * hostname.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapSystemInfo extends DTOProviderBase{

	/**
	 * The JSON key is "id", not the field name; the getter and setter below carry the same "id"
	 * mapping, and all three must change together or Jackson would treat them as two separate
	 * properties.
	 */
	@JsonProperty("id")
	String system_Id;
	String fqdn;
	String hostname;
	String ads_domain;
	String ads_server;
	String ads_workgroup;
	String init_status;
	String nfs_version;
	String nginx_version;
	String os_name;
	String os_version;
	String samba_version;
	String uwsgi_version;
	String vsnap_version;
	String zfs_version;
	String api_version;

	public String getApi_version() {
		return api_version;
	}
	public void setApi_version(String api_version) {
		this.api_version = api_version;
	}

	@JsonProperty("id")
	public String getSystem_Id() {
		return system_Id;
	}

	@JsonSetter("id")
	public void setSystem_Id(String system_Id) {
		this.system_Id = system_Id;
	}

	public String getFqdn() {
		return fqdn;
	}
	public void setFqdn(String fqdn) {
		this.fqdn = fqdn;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public String getAds_domain() {
		return ads_domain;
	}
	public void setAds_domain(String ads_domain) {
		this.ads_domain = ads_domain;
	}
	public String getAds_server() {
		return ads_server;
	}
	public void setAds_server(String ads_server) {
		this.ads_server = ads_server;
	}
	public String getNfs_version() {
		return nfs_version;
	}
	public void setNfs_version(String nfs_version) {
		this.nfs_version = nfs_version;
	}
	public String getNginx_version() {
		return nginx_version;
	}
	public void setNginx_version(String nginx_version) {
		this.nginx_version = nginx_version;
	}
	public String getOs_name() {
		return os_name;
	}
	public void setOs_name(String os_name) {
		this.os_name = os_name;
	}
	public String getOs_version() {
		return os_version;
	}
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
	public String getUwsgi_version() {
		return uwsgi_version;
	}
	public void setUwsgi_version(String uwsgi_version) {
		this.uwsgi_version = uwsgi_version;
	}
	public String getVsnap_version() {
		return vsnap_version;
	}
	public String getInit_status() {
		return init_status;
	}
	public void setInit_status(String init_status) {
		this.init_status = init_status;
	}
	public void setVsnap_version(String vsnap_version) {
		this.vsnap_version = vsnap_version;
	}
	public String getZfs_version() {
		return zfs_version;
	}
	public void setZfs_version(String zfs_version) {
		this.zfs_version = zfs_version;
	}


	public String getSamba_version() {
		return samba_version;
	}
	public void setSamba_version(String samba_version) {
		this.samba_version = samba_version;
	}
	public String getAds_workgroup() {
		return ads_workgroup;
	}
	public void setAds_workgroup(String ads_workgroup) {
		this.ads_workgroup = ads_workgroup;
	}
}
