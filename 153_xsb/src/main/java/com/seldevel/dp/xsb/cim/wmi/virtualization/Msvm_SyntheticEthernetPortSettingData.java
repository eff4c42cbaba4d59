package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A network adapter (Msvm_SyntheticEthernetPortSettingData). Fields are named as the WMI properties.
 */
public class Msvm_SyntheticEthernetPortSettingData extends CIM_ResourceAllocationSettingData {

	public Boolean StaticMacAddress;
}
