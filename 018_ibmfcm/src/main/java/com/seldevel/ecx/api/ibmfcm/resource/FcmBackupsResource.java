/*
 * Groups one node's identity with its list of backup resources for a single response. Every field
 * is a plain getter and setter pair with no defaults.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * The backups of one node, with the node's id, name and address.
 */
public class FcmBackupsResource extends BaseResourceSupport {
	private Long nodeId;
	private String nodeName;
	/**
	 * Named nodeAddress here, while FcmBackupResource uses nodeHostAddress for its node's address,
	 * so the JSON keys differ between the two types.
	 */
	private String nodeAddress;
	/**
	 * Null until setBackups is called; the list reference is kept as given.
	 */
	private List<FcmBackupResource> backups;

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeAddress() {
		return nodeAddress;
	}

	public void setNodeAddress(String nodeAddress) {
		this.nodeAddress = nodeAddress;
	}

	public List<FcmBackupResource> getBackups() {
		return backups;
	}

	public void setBackups(List<FcmBackupResource> backups) {
		this.backups = backups;
	}
}
