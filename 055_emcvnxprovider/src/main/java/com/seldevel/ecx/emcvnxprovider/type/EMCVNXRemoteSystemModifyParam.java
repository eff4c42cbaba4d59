package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for modifying a remote system.
 */
public class EMCVNXRemoteSystemModifyParam {

	private String name;
	private String passphrase;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	@JsonAnyGetter
	public Map<String, Object> getOtherProperties() {
		return otherProperties;
	}

	@JsonAnySetter
	public void setOtherProperty(String key, Object value) {
		otherProperties.put(key, value);
	}

}
