package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A VM being imported (Msvm_PlannedComputerSystem). Fields are named as the WMI properties.
 */
public class Msvm_PlannedComputerSystem {

	public String Name;
	public String ElementName;
}
