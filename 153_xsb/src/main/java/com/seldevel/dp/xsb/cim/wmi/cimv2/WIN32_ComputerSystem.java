package com.seldevel.dp.xsb.cim.wmi.cimv2;

/**
 * The host (Win32_ComputerSystem). Fields are named as the WMI properties.
 */
public class WIN32_ComputerSystem {

	public String Name;
	public String Domain;
	public String Manufacturer;
	public String Model;
	public Long TotalPhysicalMemory;
}
