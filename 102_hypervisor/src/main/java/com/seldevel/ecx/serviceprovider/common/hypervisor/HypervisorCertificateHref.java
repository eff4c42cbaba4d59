/*
 * Adds one boolean flag to the ObjWithHref reference; it stays false unless setGet changes it.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

public class HypervisorCertificateHref extends ObjWithHref {

	private boolean get = false;

	public boolean getGet() {
		return get;
	}

	public void setGet(boolean get) {
		this.get = get;
	}	
}
