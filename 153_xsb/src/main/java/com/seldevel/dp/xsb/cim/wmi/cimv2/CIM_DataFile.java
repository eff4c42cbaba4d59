package com.seldevel.dp.xsb.cim.wmi.cimv2;

/**
 * A file (CIM_DataFile, root\cimv2). Fields are named as the WMI properties.
 */
public class CIM_DataFile {

	public String Name;
	public String FileName;
	public String Extension;
	public Long FileSize;
}
