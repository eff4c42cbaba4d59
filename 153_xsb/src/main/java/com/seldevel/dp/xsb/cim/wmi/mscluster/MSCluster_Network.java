package com.seldevel.dp.xsb.cim.wmi.mscluster;

/**
 * A cluster network (MSCluster_Network). Fields are named as the WMI properties.
 */
public class MSCluster_Network {

	public String Id;
	public String Name;
}
