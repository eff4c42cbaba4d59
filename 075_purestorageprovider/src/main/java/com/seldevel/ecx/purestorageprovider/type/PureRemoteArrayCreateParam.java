package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * NON_NULL leaves every unset field out of the JSON, so the request carries only the fields a
 * caller fills in.
 */
@JsonSerialize()
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureRemoteArrayCreateParam {
	/**
	 * A null key is omitted, not sent as an explicit null.
	 */
	private String connection_key;
	private String management_address;
	/**
	 * A single String here, unlike the list that PureRemoteArray reads back.
	 */
	private String replication_address;
	private List<String> type;
	
	/**
	 * @return the connection_key
	 */
	public String getConnection_key() {
		return connection_key;
	}
	/**
	 * @param connection_key the connection_key to set
	 */
	public void setConnection_key(String connection_key) {
		this.connection_key = connection_key;
	}
	/**
	 * @return the management_address
	 */
	public String getManagement_address() {
		return management_address;
	}
	/**
	 * @param management_address the management_address to set
	 */
	public void setManagement_address(String management_address) {
		this.management_address = management_address;
	}
	/**
	 * @return the replication_address
	 */
	public String getReplication_address() {
		return replication_address;
	}
	/**
	 * @param replication_address the replication_address to set
	 */
	public void setReplication_address(String replication_address) {
		this.replication_address = replication_address;
	}
	/**
	 * @return the type
	 */
	public List<String> getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(List<String> type) {
		this.type = type;
	}
}
