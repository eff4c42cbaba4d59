package com.seldevel.dp.xsb.cim.wmi.cimv2;

/**
 * The host's operating system (Win32_OperatingSystem). Fields are named as the WMI properties.
 */
public class WIN32_OperatingSystem {

	public String Caption;
	public String Version;
}
