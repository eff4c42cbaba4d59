package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A VM's virtual disk (Msvm_StorageAllocationSettingData). Fields are named as the WMI properties.
 */
public class MSVM_StorageAllocationSettingData extends CIM_ResourceAllocationSettingData {

}
