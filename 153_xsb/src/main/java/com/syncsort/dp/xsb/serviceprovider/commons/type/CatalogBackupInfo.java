package com.syncsort.dp.xsb.serviceprovider.commons.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Catalog record of a catalog backup: the volume it went to, its node and site, and the job and policy.
 */
public class CatalogBackupInfo extends DTOProviderBase {

	private String node;
	private Long nodeId;
	private String policyName;
	private String volumeId;
	private String volumeName;
	private String volumePk;

	public void setNode(String node) {
		this.node = node;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public void setNodeId(Long nodeId) {
		this.nodeId = nodeId;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getVolumePk() {
		return volumePk;
	}

	public void setVolumePk(String volumePk) {
		this.volumePk = volumePk;
	}
}
