/*
 * Holds a policy as seven bean properties with plain getters and setters for JSON mapping. Because
 * of NON_NULL, any field left null is dropped from the serialized JSON rather than written as
 * null.
 */
package com.syncsort.dp.xsb.service.policy.domain;

import java.util.Map;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A job policy as sent to the policy API: service, type, version and its spec (sources, options, sub-policies).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Policy {

	private String name;
	private String serviceId;
	private String type;
	private String subType;
	private String description;
	private String version;
	/**
	 * The spec is a free-form map of nested JSON values; getSpec returns the very map that was
	 * set, so edits made through it change this policy.
	 */
	private Map<String, Object> spec;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Map<String, Object> getSpec() {
		return spec;
	}

	public void setSpec(Map<String, Object> spec) {
		this.spec = spec;
	}
}
