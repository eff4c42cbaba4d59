/*
 * Models one host as a Jackson-mapped object that extends DTOProviderBase, gathering scalar
 * attributes, three enums and lists of initiators, IP ports, storage resources, VMs and host LUNs.
 * Jackson fills it from JSON and reads it back through the getters. Unknown JSON keys are skipped
 * on input, and null fields are left out on output. The class holds no logic or shared state of
 * its own, so every value is whatever the last setter call or deserialization stored.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * Serialization omits any field that is still null, so a host that was never given a health value
 * produces JSON with no health key at all, rather than a null entry.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXHost extends DTOProviderBase {
	
	/**
	 * The JSON key is id while the Java property is hostId, so JSON built by hand must use id. The
	 * getter and setter below share this renamed property.
	 */
	@JsonProperty(value="id")
	private String hostId; // maps to *host ids*
	/**
	 * Read and written under the key type. The text must match an enum constant name exactly, for
	 * example HostManual, or default Jackson deserialization rejects it.
	 */
	@JsonProperty(value="type")
	private HostTypeEnum hostType; //maps *types*
	private String description;
	private String osType;
	private String hostUUID;
	private String hostPushedUUID;
	private String hostPolledUUID;
	/**
	 * Kept as the raw text received; nothing here parses or checks it as a time.
	 */
	private String lastPollTime;
	private EMCVNXHealth health;
	private HostManageEnum autoManageType;
	private HostRegistrationTypeEnum registrationType;
	private EMCVNXHostContainer hostContainer;
	/**
	 * Every list field starts null rather than empty, so callers must check for null before
	 * iterating when the source omitted the list.
	 */
	private List<EMCVNXHostInitiator> fcHostInitiators;
	private List<EMCVNXHostInitiator> iscsiHostInitiators;
	private List<EMCVNXHostIPPort> hostIPPorts;
	private List<EMCVNXStorageResource> storageResources;
	private List<EMCVNXVm> vms;
	private List<EMCVNXHostLUN> hostLUNs; 
	
	public static enum HostTypeEnum{
		Unknown,
		HostManual,
		Subnet,
		NetGroup,
		RPA,
		HostAuto
	}

	public static enum HostManageEnum{
		UNKNOWN,
		VMWARE, // maps to the VMWare
		OTHERS // All other hosts
	}
	
	/**
	 * Constants are matched by exact name, so under default settings the JSON text ESXAUTO maps to
	 * ESXAUTO but EsxAuto does not.
	 */
	public static enum HostRegistrationTypeEnum{
		UNKNOWN, // Unknown 
		MANUAL, // This host is manually registered by user and added into the client
		ESXAUTO
	}


	public String getHostId() {
		return hostId;
	}

	/**
	 * Stores the argument as hostId, which is the value serialized under the id key.
	 */
	public void setHostId(String vnxId) {
		this.hostId = vnxId;
	}

	public HostTypeEnum getHostType() {
		return hostType;
	}

	public void setHostType(HostTypeEnum type) {
		this.hostType = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getHostUUID() {
		return hostUUID;
	}

	public void setHostUUID(String hostUUID) {
		this.hostUUID = hostUUID;
	}

	public String getHostPushedUUID() {
		return hostPushedUUID;
	}

	public void setHostPushedUUID(String hostPushedUUID) {
		this.hostPushedUUID = hostPushedUUID;
	}

	public String getHostPolledUUID() {
		return hostPolledUUID;
	}

	public void setHostPolledUUID(String hostPolledUUID) {
		this.hostPolledUUID = hostPolledUUID;
	}

	public String getLastPollTime() {
		return lastPollTime;
	}

	public void setLastPollTime(String lastPollTime) {
		this.lastPollTime = lastPollTime;
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public HostManageEnum getAutoManageType() {
		return autoManageType;
	}

	public void setAutoManageType(HostManageEnum autoManageType) {
		this.autoManageType = autoManageType;
	}

	public HostRegistrationTypeEnum getRegistrationType() {
		return registrationType;
	}

	public void setRegistrationType(HostRegistrationTypeEnum registrationType) {
		this.registrationType = registrationType;
	}

	public EMCVNXHostContainer getHostContainer() {
		return hostContainer;
	}

	public void setHostContainer(EMCVNXHostContainer hostContainer) {
		this.hostContainer = hostContainer;
	}

	public List<EMCVNXHostInitiator> getFcHostInitiators() {
		return fcHostInitiators;
	}

	public void setFcHostInitiators(List<EMCVNXHostInitiator> fcHostInitiators) {
		this.fcHostInitiators = fcHostInitiators;
	}

	public List<EMCVNXHostInitiator> getIscsiHostInitiators() {
		return iscsiHostInitiators;
	}

	public void setIscsiHostInitiators(List<EMCVNXHostInitiator> iscsiHostInitiators) {
		this.iscsiHostInitiators = iscsiHostInitiators;
	}

	public List<EMCVNXHostIPPort> getHostIPPorts() {
		return hostIPPorts;
	}

	public void setHostIPPorts(List<EMCVNXHostIPPort> hostIPPorts) {
		this.hostIPPorts = hostIPPorts;
	}

	public List<EMCVNXStorageResource> getStorageResources() {
		return storageResources;
	}

	public void setStorageResources(List<EMCVNXStorageResource> storageResources) {
		this.storageResources = storageResources;
	}

	public List<EMCVNXVm> getVms() {
		return vms;
	}

	public void setVms(List<EMCVNXVm> vms) {
		this.vms = vms;
	}

	public List<EMCVNXHostLUN> getHostLUNs() {
		return hostLUNs;
	}

	public void setHostLUNs(List<EMCVNXHostLUN> hostLUNs) {
		this.hostLUNs = hostLUNs;
	}
}
