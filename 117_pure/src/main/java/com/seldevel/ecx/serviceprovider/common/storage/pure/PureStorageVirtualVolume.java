/*
 * A PureStorageVolume that also carries a virtual-volume id, fixed at construction and returned by
 * getVVolId.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.purestorageprovider.type.PureVolume;

public class PureStorageVirtualVolume extends PureStorageVolume {

	private String vVolId;

	public PureStorageVirtualVolume(PureStorageServer server, PureVolume volume, String vVolId) {
		super(server, volume);
		this.vVolId = vVolId;
	}

	@Override
	public String getVVolId() {
		return vVolId;
	}

}
