package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request to create a tag in a tag category on a hypervisor.
 */
public class HypervisorTagCreateParams {

	private String name;
	private String description;
	// the tagging service's create spec names it category_id; the API's request names it categoryId
	@JsonProperty("category_id")
	@JsonAlias("categoryId")
	private String categoryId;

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

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
