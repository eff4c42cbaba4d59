/*
 * Contract for mounting the VMs of a spec and later unmounting them, where unmount gets the result
 * that mount returned.
 */
package com.seldevel.ecx.serviceprovider.vmmounter;

import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;

public interface VmMounter {

    public VmMountResult mount(TaskContext taskContext, ExecutionResult er, VmMountSpec spec);

    public void unmount(TaskContext taskContext, ExecutionResult er, VmUnmountSpec spec);

}
