package com.seldevel.dp.xsb.cim.wmi.mscluster;

import org.joou.UInteger;

/**
 * A partition of a cluster disk (MSCluster_DiskPartition). Fields are named as the WMI properties.
 */
public class MSCluster_ClusterDiskPartition {

	public String Path;
	public String VolumeGuid;
	public String VolumeLabel;
	public UInteger PartitionNumber;
	public UInteger TotalSize;
	public UInteger FreeSpace;
	public String[] MountPoints;
}
