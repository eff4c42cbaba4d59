/*
 * Holds managed-object type names as string constants, for use wherever a type name is compared or
 * sent. Each value equals its constant's name except Tagcategory and Tag, whose values are the
 * lowercase words category and tag. Match on the value, not the identifier.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.utils;

public class MoType {

	public static final String HostSystem = "HostSystem";
	public static final String VirtualMachine = "VirtualMachine";
	public static final String ClusterComputeResource = "ClusterComputeResource";
	public static final String ComputeResource = "ComputeResource";
	public static final String Datastore = "Datastore";
	public static final String Network = "Network";
	public static final String OpaqueNetwork = "OpaqueNetwork";
	public static final String DistributedVirtualPortgroup = "DistributedVirtualPortgroup";
	public static final String Folder = "Folder";
	public static final String Datacenter = "Datacenter";
	public static final String ResourcePool = "ResourcePool";
	public static final String VirtualApp = "VirtualApp";
	public static final String StoragePod = "StoragePod";
	public static final String Tagcategory = "category";
	public static final String Tag = "tag";

}
