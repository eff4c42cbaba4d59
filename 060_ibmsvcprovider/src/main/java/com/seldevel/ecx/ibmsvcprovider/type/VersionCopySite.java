/*
 * Bean describing a site: an id, a name, a boxed percentage and a set of IBMSVCAssociatedArgs,
 * with plain accessors.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import java.util.Set;

public class VersionCopySite {
	private String id;
	private String name;
	/**
	 * Boxed and unchecked, so any value, or null, is stored as given.
	 */
	private Integer percentObjs;
	/**
	 * As a Set, duplicates are decided by IBMSVCAssociatedArgs equality; the reference is shared,
	 * not copied.
	 */
	private Set<IBMSVCAssociatedArgs> associateArgsInSite;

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

	public Set<IBMSVCAssociatedArgs> getAssociateArgsInSite() {
		return associateArgsInSite;
	}

	public void setAssociateArgsInSite(Set<IBMSVCAssociatedArgs> associateArgsInSite) {
		this.associateArgsInSite = associateArgsInSite;
	}
}
