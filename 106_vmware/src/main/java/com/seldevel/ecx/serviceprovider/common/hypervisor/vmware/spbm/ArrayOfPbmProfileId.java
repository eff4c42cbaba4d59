/*
 * Holds an array of PbmProfileId that can be read whole or by index; getPbmProfileId(int) throws
 * if the array is null or the index is out of range.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

public class ArrayOfPbmProfileId {
	protected PbmProfileId[] PbmProfileId;

	public PbmProfileId[] getPbmProfileId() {
		return PbmProfileId;
	}

	public PbmProfileId getPbmProfileId(int i) {
		return PbmProfileId[i];
	}

	public void setPbmProfileId(PbmProfileId[] pbmProfileId) {
		PbmProfileId = pbmProfileId;
	}
}
