package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LUN of a LUN group to modify.
 */
public class LunModify {

	private EMCVNXLun lun;
	private LunParameters lunParameters;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

	public EMCVNXLun getLun() {
		return lun;
	}

	public void setLun(EMCVNXLun lun) {
		this.lun = lun;
	}

	public LunParameters getLunParameters() {
		return lunParameters;
	}

	public void setLunParameters(LunParameters lunParameters) {
		this.lunParameters = lunParameters;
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
