package com.seldevel.dp.xsb.cim.wmi.virtualization;

import com.seldevel.dp.xsb.cim.CimDateTime;

/**
 * A VM's or snapshot's settings (Msvm_VirtualSystemSettingData). Fields are named as the WMI properties.
 */
public class MSVM_VirtualSystemSettingData {

	public String InstanceID;
	public String ElementName;
	public String ConfigurationID;
	public String ConfigurationDataRoot;
	public String ConfigurationFile;
	public String Version;
	public String VirtualSystemSubType;
	public CimDateTime CreationTime;
}
