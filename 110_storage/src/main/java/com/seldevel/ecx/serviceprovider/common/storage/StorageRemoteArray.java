/*
 * Holds a remote array's details as a persistence DTO with Jackson field mappings: id, version,
 * connection and throttle state, addresses, types and name.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

public class StorageRemoteArray extends DTOProviderBase {

	/**
	 * The primitive flags read false until set.
	 */
	private boolean throttled;
	/**
	 * The JSON key id binds to this field rather than to systemId.
	 */
	@JsonProperty("id")
	private String systemId;
	private String version;
	private boolean connected;
	private String management_address;
	private String replication_address;
	/**
	 * The JSON key type binds to this list of strings.
	 */
	@JsonProperty("type")
	private List<String> types;
	private String array_name;
	
	public boolean isThrottled() {
		return throttled;
	}
	
	public void setThrottled(boolean throttled) {
		this.throttled = throttled;
	}
	
	public String getSystemId() {
		return systemId;
	}
	
	/**
	 * Also copies the id into the DTO primary key. The key therefore follows the last id set
	 * through this method, and assigning the field any other way leaves the key unchanged.
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
		this.setPrimaryKey(systemId);
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public String getManagement_address() {
		return management_address;
	}
	
	public void setManagement_address(String management_address) {
		this.management_address = management_address;
	}
	
	public String getReplication_address() {
		return replication_address;
	}
	
	public void setReplication_address(String replication_address) {
		this.replication_address = replication_address;
	}
	
	public List<String> getTypes() {
		return types;
	}
	
	public void setTypes(List<String> type) {
		this.types = type;
	}
	
	public String getArray_name() {
		return array_name;
	}
	
	public void setArray_name(String array_name) {
		this.array_name = array_name;
	}
}
