/*
 * Extends DTOProviderBase with a node id and an IP address, both plain Strings stored and returned
 * unchanged; all other fields come from the base class.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCPortIp extends DTOProviderBase {
	private String nodeId;
	private String ipAddress;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
