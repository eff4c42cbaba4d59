/*
 * Wraps one VmStorageProfile; @JsonUnwrapped writes the profile's properties directly into this
 * resource's JSON rather than as a nested object.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.serviceprovider.common.hypervisor.VmStorageProfile;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class HypervisorProfileResource extends BaseResourceSupport {

	@JsonUnwrapped
	private VmStorageProfile profile;

	public VmStorageProfile getProfile() {
		return profile;
	}

	public void setProfile(VmStorageProfile profile) {
		this.profile = profile;
	}
}
