package com.ibm.cdm.serviceprovider.common.storage.ibmsvc2;

import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;

/**
 * A volume of a second-generation IBM Spectrum Virtualize array as a storage volume.
 * No storage provider of type ibmsvc2 stands in the code (113 lists none and no API registers one), so nothing
 * makes these objects; this base holds what the application catalogers (130) read from them.
 */
public abstract class IbmSvc2StorageVolume implements StorageVolume {

	private final IBMSVC2Volume ibmVolume;

	protected IbmSvc2StorageVolume(IBMSVC2Volume ibmVolume) {
		this.ibmVolume = ibmVolume;
	}

	public IBMSVC2Volume getIbmVolume() {
		return ibmVolume;
	}
}
