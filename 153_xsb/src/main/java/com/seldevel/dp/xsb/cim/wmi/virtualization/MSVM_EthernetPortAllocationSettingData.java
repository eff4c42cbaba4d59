package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A VM's network connection (Msvm_EthernetPortAllocationSettingData). Fields are named as the WMI properties.
 */
public class MSVM_EthernetPortAllocationSettingData extends CIM_ResourceAllocationSettingData {

}
