/*
 * Jackson binds the tagging service's JSON keys to camel-case fields, category_id to categoryId
 * and used_by to usedBy, and skips any key not listed. A field stays null when its key is absent,
 * so usedBy may be null rather than an empty list.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * A vSphere tag as the CIS tagging service gives it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag {

	@JsonProperty("id")
	private String id;

	/**
	 * A category id that can be matched against TagCategory.getId to find the category object.
	 */
	@JsonProperty("category_id")
	private String categoryId;

	@JsonProperty("name")
	private String name;

	@JsonProperty("description")
	private String description;

	@JsonProperty("used_by")
	private List<String> usedBy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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

	public List<String> getUsedBy() {
		return usedBy;
	}

	public void setUsedBy(List<String> usedBy) {
		this.usedBy = usedBy;
	}
}
