package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters for creating a LUN group: the LUNs to add and the LUNs to create.
 */
public class EMCVNXLunGroupCreateParam {

	private List<LunAddAndRemove> lunAdd;
	private List<LunCreate> lunCreate;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

	public List<LunAddAndRemove> getLunAdd() {
		return lunAdd;
	}

	public void setLunAdd(List<LunAddAndRemove> lunAdd) {
		this.lunAdd = lunAdd;
	}

	public List<LunCreate> getLunCreate() {
		return lunCreate;
	}

	public void setLunCreate(List<LunCreate> lunCreate) {
		this.lunCreate = lunCreate;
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
