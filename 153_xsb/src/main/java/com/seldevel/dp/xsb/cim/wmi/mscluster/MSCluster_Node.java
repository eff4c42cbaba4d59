package com.seldevel.dp.xsb.cim.wmi.mscluster;

/**
 * A cluster node (MSCluster_Node). Fields are named as the WMI properties.
 */
public class MSCluster_Node {

	public String Name;
}
