package com.seldevel.dp.xsb.cim.wmi.mscluster;

import org.joou.UInteger;

/**
 * A cluster disk (MSCluster_Disk). Fields are named as the WMI properties.
 */
public class MSCluster_Disk {

	public String Id;
	public String Name;
	public String UniqueId;
	public Long Size;
	public UInteger ScsiLun;
	public UInteger ScsiTargetId;
}
