/*
 * DTO for an I/O group that holds its id and a boxed node count, where null means the count was
 * never set.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCIoGroup extends DTOProviderBase {
	private String ibmSvcIoGroupId;
	private Integer nodeCount;

	public String getIbmSvcIoGroupId() {
		return ibmSvcIoGroupId;
	}

	public void setIbmSvcIoGroupId(String ibmSvcIoGroupId) {
		this.ibmSvcIoGroupId = ibmSvcIoGroupId;
	}

	public Integer getNodeCount() {
		return nodeCount;
	}

	public void setNodeCount(Integer nodeCount) {
		this.nodeCount = nodeCount;
	}
}
