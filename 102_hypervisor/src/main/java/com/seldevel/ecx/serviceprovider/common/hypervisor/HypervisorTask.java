/*
 * Exposes a hypervisor task's running and failed flags, a refresh call and a boxed progress value.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

public interface HypervisorTask
{
    boolean isRunning();

    boolean isFailed();

    void update();

    Integer getProgress();
}
