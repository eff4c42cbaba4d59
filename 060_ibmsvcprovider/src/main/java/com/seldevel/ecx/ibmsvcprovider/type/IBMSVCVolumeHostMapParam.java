/*
 * Mutable bean with a volume, a SCSI value kept as a String and a nullable force flag, all stored
 * unchanged.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCVolumeHostMapParam {
	private String volume;
	private String scsi;
	private Boolean force;

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getScsi() {
		return scsi;
	}

	public void setScsi(String scsi) {
		this.scsi = scsi;
	}

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
