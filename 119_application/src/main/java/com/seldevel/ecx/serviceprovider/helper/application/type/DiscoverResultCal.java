/*
 * A flat bean for one discovered host: success flags, host and OS facts, identity fields such as
 * primaryKey and specVersion, network addresses, OS cluster and initiator data, and lists of
 * shares, disks, volumes, instances and database groups. Every getter returns its field as stored,
 * so unset lists come back as null, unlike DiscoverResult's guarded getters. It does not extend
 * DTOProviderBase.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class DiscoverResultCal {

	private boolean issuccess;
	private boolean partial;
	/**
	 * A single String named messages; copying to or from DiscoverResult must map it to message,
	 * and hostFQDN to hostFqdn.
	 */
	private String messages;
	private String messagecode;
	private String osname;
	private String osversion;
	private String osarchitecture;
	private String hostname;
	private String hostFQDN;
	private String discoverTimeUtc;
	private String primaryKey;
	private String specVersion;
	/**
	 * MAC and IP addresses are kept as two separate lists, and nothing here pairs their entries by
	 * index.
	 */
	private List<String> macAddresses;
	private List<String> ipAddresses;
	private OSCluster osCluster;
	/**
	 * A flat list, not DiscoverResult's list of maps. With no import naming DiscoverResult's
	 * nested class, this NetworkShareInfo and LocalShareInfo resolve to types of the same name in
	 * this package.
	 */
	private List<NetworkShareInfo> networkShareInfo;
	private List<LocalShareInfo> localShareInfo;
	
	/**
	 * Unlike DiscoverResult, there are no paths or backup metadata fields, and none of these lists
	 * defaults to empty.
	 */
	private List<DisksInfo> disks;
	private List<VolumeInfo> volumes;
	private List<InstanceInfo> instances;
	private List<DatabaseGroupInfo> databaseGroups;
	/**
	 * A single InitiatorsInfo object rather than a list; null until setInitiators is called.
	 */
	private InitiatorsInfo initiators;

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
	public String getMessagecode() {
		return messagecode;
	}
	public void setMessagecode(String messagecode) {
		this.messagecode = messagecode;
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
	
	public OSCluster getOsCluster() {
		return osCluster;
	}
	public void setOsCluster(OSCluster osCluster) {
		this.osCluster = osCluster;
	}
	public List<NetworkShareInfo> getNetworkShareInfo() {
		return networkShareInfo;
	}
	public void setNetworkShareInfo(List<NetworkShareInfo> networkShareInfo) {
		this.networkShareInfo = networkShareInfo;
	}
	public List<LocalShareInfo> getLocalShareInfo() {
		return localShareInfo;
	}
	public void setLocalShareInfo(List<LocalShareInfo> localShareInfo) {
		this.localShareInfo = localShareInfo;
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
	public List<InstanceInfo> getInstances() {
		return instances;
	}
	public void setInstances(List<InstanceInfo> instances) {
		this.instances = instances;
	}
	public List<DatabaseGroupInfo> getDatabaseGroups() {
		return databaseGroups;
	}
	public void setDatabaseGroups(List<DatabaseGroupInfo> databaseGroups) {
		this.databaseGroups = databaseGroups;
	}
	public List<String> getMacAddresses() {
		return macAddresses;
	}
	public void setMacAddresses(List<String> macAddresses) {
		this.macAddresses = macAddresses;
	}
	public List<String> getIpAddresses() {
		return ipAddresses;
	}
	public void setIpAddresses(List<String> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public InitiatorsInfo getInitiators() {
		return initiators;
	}

	public void setInitiators(InitiatorsInfo initiators) {
		this.initiators = initiators;
	}
}
