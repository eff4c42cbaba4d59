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

}
