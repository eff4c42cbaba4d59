package com.seldevel.dp.xsb.hyperv.type;

/**
 * A virtual hard disk file to attach to a VM: its path, the controller (its settings' InstanceID) and
 * the unit on that controller.
 */
public class VDiskAddInfo {

	private final String path;
	private final String controllerId;
	private final int unitNumber;

	public VDiskAddInfo(String path, String controllerId, int unitNumber) {
		this.path = path;
		this.controllerId = controllerId;
		this.unitNumber = unitNumber;
	}

	public String getPath() {
		return path;
	}

	public String getControllerId() {
		return controllerId;
	}

	public int getUnitNumber() {
		return unitNumber;
	}
}
