/*
 * Extends DTOProviderBase with a policy id, a volume-group count and an external marker, each with
 * plain accessors and no checks.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCSafeguardedPolicy extends DTOProviderBase {
	private String ibmSvcSafeguardedPolicyId;
	private Integer volumeGroupCount;
	/**
	 * A String, not a Boolean; whatever text is set is returned unchanged.
	 */
	private String external;

	public String getIbmSvcSafeguardedPolicyId() {
		return ibmSvcSafeguardedPolicyId;
	}

	public void setIbmSvcSafeguardedPolicyId(String ibmSvcSafeguardedPolicyId) {
		this.ibmSvcSafeguardedPolicyId = ibmSvcSafeguardedPolicyId;
	}

	public Integer getVolumeGroupCount() {
		return volumeGroupCount;
	}

	public void setVolumeGroupCount(Integer volumeGroupCount) {
		this.volumeGroupCount = volumeGroupCount;
	}

	public String getExternal() {
		return external;
	}

	public void setExternal(String external) {
		this.external = external;
	}
}
