/*
 * Proxy variant of RescanLunStep: it reports its own step id, returns true from isProxy so that
 * the inherited lookups read the proxy volume lists, and adds a host-keyed precheck.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_RescanLunProxyStep")
@Scope("prototype")
public class RescanLunProxyStep extends RescanLunStep{
    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_RESCANLUN_PROXY;
    }

    @Override
    public boolean isProxy()
    {
        return true;
    }

    @Override
    public boolean isRescanNeeded()
    {
        // If no proxy host has LUN volumes, the step skips the rescan before running the base ESX
        // checks.
        Map<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeLists = hjc.getLunVolumeListsByHost(null, isProxy());
        if (hostVolumeLists.isEmpty()) {
            return false;
        }
        return super.isRescanNeeded();
    }
}
