package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.ULong;

/**
 * A VM's memory in MB (Msvm_MemorySettingData). Fields are named as the WMI properties.
 */
public class Msvm_MemorySettingData {

	public String InstanceID;
	public ULong VirtualQuantity;
}
