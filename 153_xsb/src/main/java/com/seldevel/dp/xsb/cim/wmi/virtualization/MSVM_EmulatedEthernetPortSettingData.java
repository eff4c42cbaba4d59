package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A legacy network adapter (Msvm_EmulatedEthernetPortSettingData). Fields are named as the WMI properties.
 */
public class MSVM_EmulatedEthernetPortSettingData extends CIM_ResourceAllocationSettingData {

	public String[] Address2;
}
