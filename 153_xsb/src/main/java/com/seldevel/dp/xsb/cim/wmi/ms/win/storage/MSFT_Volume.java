package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * A volume (MSFT_Volume). Fields are named as the WMI properties.
 */
public class MSFT_Volume {

	public String ObjectId;
	public String UniqueId;
	public String Path;
	public String DriveLetter;
	public String FileSystem;
	public String FileSystemLabel;
	public Long Size;
	public Long SizeRemaining;
}
