package com.seldevel.dp.xsb.cim.wmi.mscluster;

import org.joou.UInteger;

/**
 * A cluster resource (MSCluster_Resource, root\MSCluster): a disk, a cluster shared volume, a VM or its
 * configuration. Fields are named as the WMI properties.
 */
public class MSCluster_Resource {

	public String Id;
	public String Name;
	public String Type;
	public String OwnerGroup;
	public String OwnerNode;
	public UInteger State;
	public Boolean IsClusterSharedVolume;
	public PrivateProperties PrivateProperties;

	/** The resource type's own properties; a VM resource names its VM. */
	public static class PrivateProperties {
		public String VmID;
	}
}
