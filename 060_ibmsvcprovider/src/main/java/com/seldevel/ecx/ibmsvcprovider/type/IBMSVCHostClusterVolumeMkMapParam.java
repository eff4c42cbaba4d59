/*
 * Options for mapping a volume to a host cluster: a boxed force flag, the host cluster and a scsi
 * value, all null until set.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCHostClusterVolumeMkMapParam {
	private Boolean force;
	private String hostCluster;
	private String scsi;

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}

	public String getHostCluster() {
		return hostCluster;
	}

	public void setHostCluster(String hostCluster) {
		this.hostCluster = hostCluster;
	}

	public String getScsi() {
		return scsi;
	}

	public void setScsi(String scsi) {
		this.scsi = scsi;
	}
}
