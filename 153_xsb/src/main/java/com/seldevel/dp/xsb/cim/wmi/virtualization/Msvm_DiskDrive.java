package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.UInteger;

/**
 * A pass-through disk drive of a VM (Msvm_DiskDrive). Fields are named as the WMI properties.
 */
public class Msvm_DiskDrive {

	public UInteger DriveNumber;
	public String DeviceID;
}
