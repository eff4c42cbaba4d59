package com.seldevel.dp.xsb.cim.wmi.ms.win.storage;

/**
 * A disk of the host (MSFT_Disk, root\Microsoft\Windows\Storage). Fields are named as the WMI properties.
 */
public class MSFT_Disk {

	public String ObjectId;
	public String UniqueId;
	public Long Number;
	public String SerialNumber;
	public String FriendlyName;
	public String Manufacturer;
	public String Guid;
	public Long Signature;
	public Long Size;
	public Integer BusType;
	public Integer HealthStatus;
	public Integer PartitionStyle;
	public Integer OfflineReason;
	public Integer OperationalStatus;
	public Boolean IsOffline;
	public Boolean IsReadOnly;
	public Boolean IsClustered;
}
