package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A virtual switch (Msvm_VirtualEthernetSwitch). Fields are named as the WMI properties.
 */
public class MSVM_VirtualEthernetSwitch {

	public String Name;
	public String ElementName;
}
