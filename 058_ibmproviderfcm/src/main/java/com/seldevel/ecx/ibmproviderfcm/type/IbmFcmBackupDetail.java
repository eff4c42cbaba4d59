/*
 * Extends IbmFcmBackup with the details of one backup's task. Every field is a plain string or
 * list that the caller sets; nothing here parses, checks or converts them.
 */
package com.seldevel.ecx.ibmproviderfcm.type;

import java.util.List;

/**
 * A backup with the details of its task: type, mode, device class, the first run's start and
 * end, its VMs and FlashCopy relations.
 */
public class IbmFcmBackupDetail extends IbmFcmBackup {

	private String type;
	private String mode;
	/**
	 * start and end are kept as text, not parsed times, so any ordering or arithmetic on them
	 * needs parsing by the caller.
	 */
	private String start;
	private String end;
	private String deviceClass;
	/**
	 * Both lists are null until set; check before iterating.
	 */
	private List<IbmFcmVM> vms;
	private List<IbmFcmFlashCopy> flashCopies;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getDeviceClass() {
		return deviceClass;
	}
	public void setDeviceClass(String deviceClass) {
		this.deviceClass = deviceClass;
	}
	public List<IbmFcmVM> getVms() {
		return vms;
	}
	public void setVms(List<IbmFcmVM> vms) {
		this.vms = vms;
	}
	public List<IbmFcmFlashCopy> getFlashCopies() {
		return flashCopies;
	}
	public void setFlashCopies(List<IbmFcmFlashCopy> flashCopies) {
		this.flashCopies = flashCopies;
	}
}
