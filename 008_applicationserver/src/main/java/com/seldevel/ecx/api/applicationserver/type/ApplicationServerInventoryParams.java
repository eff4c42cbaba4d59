package com.seldevel.ecx.api.applicationserver.type;

import com.seldevel.ecx.serviceprovider.helper.application.type.PolicySourceSelection;

/**
 * Body of an inventory request for one application server: where the server was registered, which
 * the catalog job is given with the server as its source.
 */
public class ApplicationServerInventoryParams {

	private PolicySourceSelection.ResourceRegistrationInfo resourceRegistrationInfo;

	public PolicySourceSelection.ResourceRegistrationInfo getResourceRegistrationInfo() {
		return resourceRegistrationInfo;
	}

	public void setResourceRegistrationInfo(PolicySourceSelection.ResourceRegistrationInfo resourceRegistrationInfo) {
		this.resourceRegistrationInfo = resourceRegistrationInfo;
	}
}
