/*
 * String constants naming vSphere managed object types, spelled exactly like the type strings they
 * are compared against, such as the value a Type returns from getMoType.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

/**
 * A class that contains defined constants for the various VMware managed object types.
 *
 */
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
	public static final String Cluster = "Cluster";
	public static final String ResourcePool = "ResourcePool";
	public static final String VirtualApp = "VirtualApp";

	public static final String StoragePod = "StoragePod";

   /**
    * These two values are lowercase, unlike the type names above.
    */
   public static final String Tagcategory = "category";
   public static final String Tag = "tag";

}
