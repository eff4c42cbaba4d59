package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * Request to create a tag category on a hypervisor: its name, description, how many of its tags
 * an object may carry (cardinality) and the object types its tags may be attached to.
 */
public class HypervisorTagCategoryCreateParams {

	private String name;
	private String description;
	private String cardinality;
	// the tagging service's create spec names it associable_types; the API's request names it associableTypes
	@JsonProperty("associable_types")
	@JsonAlias("associableTypes")
	private List<String> associableTypes;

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
}
