package com.ibm.cdm.serviceprovider.common.storage.ibmsvc2;

import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;

/**
 * The emulated consistency group (volume group) of a second-generation array as a storage consistency group.
 * No storage provider of type ibmsvc2 stands in the code (113 lists none and no API registers one), so nothing
 * makes these objects; this base holds what the application catalogers (130) read from them.
 */
public abstract class IbmSvc2StorageConsistencyGroup implements StorageConsistencyGroup {

	private final IBMSVC2EmulatedConsistGroup consistencyGroup;

	protected IbmSvc2StorageConsistencyGroup(IBMSVC2EmulatedConsistGroup consistencyGroup) {
		this.consistencyGroup = consistencyGroup;
	}

	public IBMSVC2EmulatedConsistGroup getConsistencyGroup() {
		return consistencyGroup;
	}
}
