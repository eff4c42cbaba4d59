package com.seldevel.dp.xsb.cim.wmi.mscluster;

/**
 * A disk the cluster can add (MSCluster_AvailableDisk). Fields are named as the WMI properties.
 */
public class MSCluster_AvailableDisk {

	public String Id;
	public String Name;
	public String Node;
	public String ResourceName;
}
