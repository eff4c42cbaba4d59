/*
 * Describes one remote array as a DTOProviderBase record read from JSON by Jackson. The array's
 * "id" becomes both systemId and the inherited primary key, and the JSON list "type" lands in
 * types.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

public class PureRemoteArray extends DTOProviderBase {
	private boolean throttled;
	
	/**
	 * Jackson merges this annotation with the systemId getter and setter, so the JSON key "id" is
	 * read through setSystemId and the key is set in the same step.
	 */
	@JsonProperty(value = "id")
	private String systemId;
	
	private String version;
	private boolean connected;
	private String management_address;
	/**
	 * This is a list here, while the create parameters carry a single replication address string.
	 */
	private List<String> replication_address;
	
	@JsonProperty(value = "type")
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
	public void setSystemId(String systemId) {
		this.systemId = systemId;
		// Keeps the inherited primary key equal to systemId; assigning the field any other way
		// would leave the key stale or unset.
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
	public List<String> getReplication_address() {
		return replication_address;
	}
	public void setReplication_address(List<String> replication_address) {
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
