package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.job.TaskContext;

/**
 * The Interface OsAndVolumeUtils.
 */
public interface OsAndVolumeUtils {
	
	/**
	 * Mount volume.
	 *
	 * @param appServer the app server
	 * @param mountVolInput the mount vol input
	 * @param taskContext the task context
	 * @return the mount volume output
	 */
	public MountVolumeOutput mountVolume(AppServer appServer,MountVolumeInput mountVolInput,TaskContext taskContext);
	
	/**
	 * Unmount volume.
	 *
	 * @param appServer the app server
	 * @param unmountVolInput the unmount vol input
	 * @param mountTaskId the id used to build the connection parameters
	 * @return the command output
	 */
	public CommandOutput unmountVolume(AppServer appServer,UnmountVolumeInput unmountVolInput, String mountTaskId);

	/**
	 * Unmount volume.
	 *
	 * @param appServer the app server
	 * @param unmountVolInput the unmount vol input
	 * @param remoteExecutor the remote executor
	 * @return the command output
	 */
	@Deprecated
	public CommandOutput unmountVolume(AppServer appServer,UnmountVolumeInput unmountVolInput, RemoteExecutor remoteExecutor);
	
	/**
	 * Unmount volume.
	 *
	 * @param appServer the app server
	 * @param unmountVolInput the unmount vol input
	 * @param taskContext the task context
	 * @return the command output
	 */
	public CommandOutput unmountVolume(AppServer appServer,UnmountVolumeInput unmountVolInput, TaskContext taskContext);
	/**
	 * Gets the network info.
	 *
	 * @param appServer the app server
	 * @param taskContext the task context
	 * @return the network info
	 */
	public GetNetworkInfoOutput getNetworkInfo(AppServer appServer,TaskContext taskContext);
	
	/**
	 * Inits the volume.
	 *
	 * @param appServer the app server
	 * @param initVolInput the init vol input
	 * @param taskContext the task context
	 * @return the inits the volume output
	 */
	public InitVolumeOutput initVolume(AppServer appServer,InitVolumeInput initVolInput,TaskContext taskContext);
	
    /**
     * Rescan.
     *
     * @param appServer the app server
     * @param rescanInput the rescan input
     * @param taskContext the task context
     * @return the command output
     */
    public CommandOutput rescan(AppServer appServer, RescanInput rescanInput, TaskContext taskContext);

}
