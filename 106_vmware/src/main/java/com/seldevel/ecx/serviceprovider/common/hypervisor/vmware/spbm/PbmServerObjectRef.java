package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

/**
 * A vSphere object (VM, virtual disk…) as the storage policy service names it.
 */
public class PbmServerObjectRef extends DynamicData {

	public String objectType;

	public String key;

	public String serverUuid;

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getServerUuid() {
		return serverUuid;
	}

	public void setServerUuid(String serverUuid) {
		this.serverUuid = serverUuid;
	}
}
