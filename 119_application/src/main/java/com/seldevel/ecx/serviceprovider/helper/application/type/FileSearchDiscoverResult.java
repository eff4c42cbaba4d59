/*
 * Carries the outcome of a discovery run on one host: success and partial flags, messages, OS and
 * host identity, discovery time, MAC addresses, and the disks and volumes found. Each field is a
 * plain value with a getter and setter, and nothing is computed here. The disks list holds
 * DisksInfo objects, whose equality rests on uuid, so copying the list into a set merges entries
 * that share a uuid.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class FileSearchDiscoverResult {
    /**
     * Both flags are primitive and read false until set, so an unset result looks failed and not
     * partial.
     */
    private boolean issuccess;
	private boolean partial;
	private String messages;
	private String osname;
	private String osversion;
	private String osarchitecture;
	private String hostname;
	private String hostFQDN;
	/**
	 * Kept as a string; no parsing or time-zone conversion happens here.
	 */
	private String discoverTimeUtc;
	private String primaryKey;
	private String specVersion;
	/**
	 * The list getters return the stored references themselves, not copies, and return null when
	 * the setter was never called.
	 */
	private List<String> macAddresses;
	
	private List<DisksInfo> disks;
	private List<VolumeInfo> volumes;
	
	public String getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
	
	public boolean isIssuccess() {
		return issuccess;
	}
	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}
	public boolean isPartial() {
		return partial;
	}
	public void setPartial(boolean partial) {
		this.partial = partial;
	}
	public String getMessages() {
		return messages;
	}
	public void setMessages(String messages) {
		this.messages = messages;
	}
	public String getOsname() {
		return osname;
	}
	public void setOsname(String osname) {
		this.osname = osname;
	}
	public String getOsversion() {
		return osversion;
	}
	public void setOsversion(String osversion) {
		this.osversion = osversion;
	}
	public String getOsarchitecture() {
		return osarchitecture;
	}
	public void setOsarchitecture(String osarchitecture) {
		this.osarchitecture = osarchitecture;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public String getHostFQDN() {
		return hostFQDN;
	}
	public void setHostFQDN(String hostFQDN) {
		this.hostFQDN = hostFQDN;
	}
	public String getDiscoverTimeUtc() {
		return discoverTimeUtc;
	}
	public void setDiscoverTimeUtc(String discoverTimeUtc) {
		this.discoverTimeUtc = discoverTimeUtc;
	}
	public String getSpecVersion() {
		return specVersion;
	}
	public void setSpecVersion(String specVersion) {
		this.specVersion = specVersion;
	}
	public List<DisksInfo> getDisks() {
		return disks;
	}
	public void setDisks(List<DisksInfo> disks) {
		this.disks = disks;
	}
	public List<VolumeInfo> getVolumes() {
		return volumes;
	}
	public void setVolumes(List<VolumeInfo> volumes) {
		this.volumes = volumes;
	}
	public List<String> getMacAddresses() {
		return macAddresses;
	}
	public void setMacAddresses(List<String> macAddresses) {
		this.macAddresses = macAddresses;
	}	
}
