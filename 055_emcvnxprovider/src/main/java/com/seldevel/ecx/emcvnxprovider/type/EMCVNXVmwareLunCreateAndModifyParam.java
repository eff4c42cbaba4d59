/*
 * Extends the LUN modify request with one optional block of iSCSI parameters; under the NON_NULL
 * rule, leaving that block unset keeps it out of the serialized JSON.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EMCVNXVmwareLunCreateAndModifyParam extends EMCVNXLunModifyParam {
	private VmwareIscsiParameters vmwareIscsiParameters;

	public VmwareIscsiParameters getVmwareIscsiParameters() {
		return vmwareIscsiParameters;
	}

	public void setVmwareIscsiParameters(VmwareIscsiParameters vmwareIscsiParameters) {
		this.vmwareIscsiParameters = vmwareIscsiParameters;
	}
}
