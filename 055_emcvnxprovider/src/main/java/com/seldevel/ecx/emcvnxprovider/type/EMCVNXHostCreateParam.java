package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost.HostTypeEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for creating or modifying a host.
 */
public class EMCVNXHostCreateParam {

	private String name;
	private HostTypeEnum type;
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

	public HostTypeEnum getType() {
		return type;
	}

	public void setType(HostTypeEnum type) {
		this.type = type;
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
