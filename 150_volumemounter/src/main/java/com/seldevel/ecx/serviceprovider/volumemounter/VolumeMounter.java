package com.seldevel.ecx.serviceprovider.volumemounter;

import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

/**
 * Contract for mounting and unmounting volumes and VMDKs.
 */
public interface VolumeMounter {
	/**
	 * For each ApplicationServerVolumes, returns ApplicationServerVolumeMaps.
	 */
	public List<ApplicationServerVolumeMaps> mount(TaskContext context,
			ExecutionResult result,
			List<ApplicationServerVolumes> appSrvVolumes, String groupName);

	/**
	 * Takes the same map type that the list-based mount returns, so that result can be passed
	 * straight back here.
	 */
	public void unmount(TaskContext context, ExecutionResult result,
			List<ApplicationServerVolumeMaps> appSrvVolMapList,
			boolean keepMounted);

	/**
	 * VMDK overload, driven by one spec instead of per-server volume lists.
	 */
	public VmdkMountInfo mount(TaskContext taskContext, ExecutionResult result,
			VmdkMountSpec mountSpec);

	public void unmount(TaskContext taskCtx, ExecutionResult result,
			VmdkUnmountSpec umountSpec);

	/**
	 * Has the agent of the server (an application server, by its URL) mount the file systems of the
	 * input's volumes, whose disks are already presented to it.
	 */
	public FsMountResult fsMount(TaskContext taskContext, String serverUrl, FsMountInput mountInput);

	/** Has the agent of the server NFS-mount the shares another server exported after its fsMount. */
	public NfsMountResult NFSShareMount(TaskContext taskContext, String serverUrl, FsMountResult fsMountResult,
			NfsMountInput mountInput);

	/** Has the agent of the server undo a mount, by the cleanup metadata the mount answered. */
	public void cleanUp(TaskContext taskContext, String serverUrl, String cleanupMetaData);
}
