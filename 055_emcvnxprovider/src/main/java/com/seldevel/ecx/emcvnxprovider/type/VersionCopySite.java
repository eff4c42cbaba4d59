package com.seldevel.ecx.emcvnxprovider.type;

import java.util.Set;

/**
 * A site that holds copies of the associated objects, with the share of those objects it holds.
 */
public class VersionCopySite {

	private String id;
	private String name;
	private Integer percentObjs;
	private Set<EMCVNXAssociatedArgs> associateArgsInSite;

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

	public Integer getPercentObjs() {
		return percentObjs;
	}

	public void setPercentObjs(Integer percentObjs) {
		this.percentObjs = percentObjs;
	}

	public Set<EMCVNXAssociatedArgs> getAssociateArgsInSite() {
		return associateArgsInSite;
	}

	public void setAssociateArgsInSite(Set<EMCVNXAssociatedArgs> associateArgsInSite) {
		this.associateArgsInSite = associateArgsInSite;
	}

}
