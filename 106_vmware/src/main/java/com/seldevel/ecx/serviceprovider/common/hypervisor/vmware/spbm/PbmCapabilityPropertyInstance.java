package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

/**
 * A property of a capability constraint and its value.
 */
public class PbmCapabilityPropertyInstance extends DynamicData {

	public String id;

	public Object value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
