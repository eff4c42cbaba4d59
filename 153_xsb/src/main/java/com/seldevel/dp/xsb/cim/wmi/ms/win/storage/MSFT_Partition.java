package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * A partition (MSFT_Partition). Fields are named as the WMI properties.
 */
public class MSFT_Partition {

	public String ObjectId;
	public String UniqueId;
	public Integer PartitionNumber;
	public String GptType;
	public Boolean IsOffline;
	public Boolean IsHidden;
	public Boolean IsSystem;
	public String[] AccessPaths;
}
