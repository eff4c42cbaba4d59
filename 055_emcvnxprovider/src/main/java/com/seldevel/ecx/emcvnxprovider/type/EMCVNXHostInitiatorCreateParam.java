/*
 * Request body for registering one initiator on a host. The host reference, the initiator type and
 * its WWN or IQN are typed fields, and every other key passes through otherProperties, so the JSON
 * written back holds both sets.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator.HostInitiatorTypeEnum;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters for creating a host initiator.
 */
public class EMCVNXHostInitiatorCreateParam {

	private ObjectReferenceWithId host;
	private HostInitiatorTypeEnum initiatorType;
	private String initiatorWWNorIqn;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

	public ObjectReferenceWithId getHost() {
		return host;
	}

	public void setHost(ObjectReferenceWithId host) {
		this.host = host;
	}

	public HostInitiatorTypeEnum getInitiatorType() {
		return initiatorType;
	}

	public void setInitiatorType(HostInitiatorTypeEnum initiatorType) {
		this.initiatorType = initiatorType;
	}

	public String getInitiatorWWNorIqn() {
		return initiatorWWNorIqn;
	}

	public void setInitiatorWWNorIqn(String initiatorWWNorIqn) {
		this.initiatorWWNorIqn = initiatorWWNorIqn;
	}

	/**
	 * Jackson writes each map entry as a top-level key beside the typed fields, not as a nested
	 * otherProperties object.
	 */
	@JsonAnyGetter
	public Map<String, Object> getOtherProperties() {
		return otherProperties;
	}

	/**
	 * Jackson calls this for each key that has no matching setter; a repeated key overwrites the
	 * earlier value.
	 */
	@JsonAnySetter
	public void setOtherProperty(String key, Object value) {
		otherProperties.put(key, value);
	}

}
