package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A VM resource's settings (Msvm_ResourceAllocationSettingData). Fields are named as the WMI properties.
 */
public class MSVM_ResourceAllocationSettingData extends CIM_ResourceAllocationSettingData {

}
