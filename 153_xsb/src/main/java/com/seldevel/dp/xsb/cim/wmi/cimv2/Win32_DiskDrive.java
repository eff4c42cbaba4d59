package com.seldevel.dp.xsb.cim.wmi.cimv2;

/**
 * A disk drive of the host (Win32_DiskDrive). Fields are named as the WMI properties.
 */
public class Win32_DiskDrive {

	public Long Index;
	public Integer SCSILogicalUnit;
	public Integer SCSITargetId;
	public String SerialNumber;
	public String DeviceID;
}
