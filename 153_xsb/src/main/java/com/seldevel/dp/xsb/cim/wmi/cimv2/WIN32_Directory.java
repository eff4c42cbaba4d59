package com.seldevel.dp.xsb.cim.wmi.cimv2;

/**
 * A directory (Win32_Directory, root\cimv2). Fields are named as the WMI properties.
 */
public class WIN32_Directory {

	public String Name;
}
