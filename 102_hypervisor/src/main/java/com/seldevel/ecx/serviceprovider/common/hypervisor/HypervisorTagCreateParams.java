package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Request to create a tag in a tag category on a hypervisor.
 */
public class HypervisorTagCreateParams {

	private String name;
	private String description;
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
