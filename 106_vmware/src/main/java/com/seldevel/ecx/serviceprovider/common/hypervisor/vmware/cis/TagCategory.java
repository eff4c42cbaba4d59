/*
 * Jackson binds the category's JSON keys to fields, associable_types to associableTypes and
 * used_by to usedBy, and skips any key not listed. Each value is kept as received: cardinality is
 * a plain string, not an enum, and a list field is null when its key is absent.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * A vSphere tag category as the CIS tagging service gives it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagCategory {

	@JsonProperty("id")
	private String id;

	@JsonProperty("name")
	private String name;

	@JsonProperty("description")
	private String description;

	/**
	 * Free text, so a comparison against a cardinality value must use the service's exact
	 * spelling.
	 */
	@JsonProperty("cardinality")
	private String cardinality;

	/**
	 * Object types the category's tags may be attached to, as the service names them; null when
	 * the JSON has no such key.
	 */
	@JsonProperty("associable_types")
	private List<String> associableTypes;

	@JsonProperty("used_by")
	private List<String> usedBy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCardinality() {
		return cardinality;
	}

	public void setCardinality(String cardinality) {
		this.cardinality = cardinality;
	}

	public List<String> getAssociableTypes() {
		return associableTypes;
	}

	public void setAssociableTypes(List<String> associableTypes) {
		this.associableTypes = associableTypes;
	}

	public List<String> getUsedBy() {
		return usedBy;
	}

	public void setUsedBy(List<String> usedBy) {
		this.usedBy = usedBy;
	}
}
