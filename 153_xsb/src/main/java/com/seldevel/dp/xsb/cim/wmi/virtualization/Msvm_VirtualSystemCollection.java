package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A VM group (Msvm_VirtualSystemCollection). Fields are named as the WMI properties.
 */
public class Msvm_VirtualSystemCollection {

	public String CollectionID;
	public String ElementName;
}
