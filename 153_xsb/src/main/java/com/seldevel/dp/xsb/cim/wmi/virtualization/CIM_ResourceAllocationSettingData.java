package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.UShort;

/**
 * A VM resource's settings (CIM_ResourceAllocationSettingData). Fields are named as the WMI properties.
 */
public class CIM_ResourceAllocationSettingData {

	public String InstanceID;
	public String ElementName;
	public String Address;
	public String Parent;
	public UShort ResourceType;
	public String ResourceSubType;
	public String[] HostResource;
}
