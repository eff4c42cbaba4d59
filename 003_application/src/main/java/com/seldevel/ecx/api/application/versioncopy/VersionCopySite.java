package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;

import java.util.Set;

/**
 * A site that holds copies of the objects asked about: which of those objects it holds
 * (associateArgsInSite) and what share of them, in percent (percentObjs).
 */
public class VersionCopySite {

	private String id;
	private String name;
	private String description;
	private Integer percentObjs;
	private Set<ApplicationAssociatedArgs> associateArgsInSite;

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

	public Integer getPercentObjs() {
		return percentObjs;
	}

	public void setPercentObjs(Integer percentObjs) {
		this.percentObjs = percentObjs;
	}

	public Set<ApplicationAssociatedArgs> getAssociateArgsInSite() {
		return associateArgsInSite;
	}

	public void setAssociateArgsInSite(Set<ApplicationAssociatedArgs> associateArgsInSite) {
		this.associateArgsInSite = associateArgsInSite;
	}
}
