package com.seldevel.dp.xsb.cim.wmi.virtualization;

import org.joou.ULong;
import org.joou.UShort;

/**
 * A virtual hard disk file (Msvm_VirtualHardDiskSettingData). Fields are named as the WMI properties.
 */
public class MSVM_VirtualHardDiskSettingData {

	public String InstanceID;
	public String ElementName;
	public String Path;
	public String ParentPath;
	public Integer Format;
	public UShort Type;
	public ULong MaxInternalSize;
	public String VirtualDiskId;
}
