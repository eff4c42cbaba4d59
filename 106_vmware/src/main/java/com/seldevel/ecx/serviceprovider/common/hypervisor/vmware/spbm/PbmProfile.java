/*
 * PbmXmlGenDom fills this through its public fields, each matched to a reply element of the same
 * name; profileId is read as a nested PbmProfileId.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

/**
 * A storage policy: its id, name and description.
 */
public class PbmProfile extends DynamicData {

	/**
	 * Stays null when the reply has no profileId element.
	 */
	public PbmProfileId profileId;

	public String name;

	public String description;

	public PbmProfileId getProfileId() {
		return profileId;
	}

	public void setProfileId(PbmProfileId profileId) {
		this.profileId = profileId;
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
}
