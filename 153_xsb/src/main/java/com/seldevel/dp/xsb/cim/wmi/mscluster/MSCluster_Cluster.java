package com.seldevel.dp.xsb.cim.wmi.mscluster;

/**
 * A failover cluster (MSCluster_Cluster, root\MSCluster). Fields are named as the WMI properties.
 */
public class MSCluster_Cluster {

	public String Name;
	public String Fqdn;
}
