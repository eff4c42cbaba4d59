package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.ULong;

/**
 * A VM's processors (Msvm_ProcessorSettingData). Fields are named as the WMI properties.
 */
public class Msvm_ProcessorSettingData {

	public String InstanceID;
	public ULong VirtualQuantity;
}
