package com.seldevel.dp.xsb.cim.wmi.mscluster;

/**
 * A cluster network interface (MSCluster_NetworkInterface). Fields are named as the WMI properties.
 */
public class MSCluster_NetworkInterface {

	public String Name;
	public String Node;
	public String AdapterId;
	public String Network;
}
