package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A reference point of a VM (Msvm_VirtualSystemReferencePoint). Fields are named as the WMI properties.
 */
public class MSVM_VirtualSystemReferencePoint {

	public String InstanceID;
	public String[] VirtualDiskIdentifiers;
	public String[] ResilentChangeTrackingIdentifiers;
}
