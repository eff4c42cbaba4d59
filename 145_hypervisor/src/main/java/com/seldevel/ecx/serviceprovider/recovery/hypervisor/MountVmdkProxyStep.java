/*
 * Runs the VMDK mount step in proxy mode; it differs from its parent only by reporting its own
 * step ID and returning true from isProxy.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.INFO_STEP_MOUNTVMDK_PROXY;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_MountVmdkProxyStep")
@Scope("prototype")
public class MountVmdkProxyStep extends MountVmdkStep {

	@Override
	public LogMessages getStepID() {
		return INFO_STEP_MOUNTVMDK_PROXY;
	}

	@Override
	public boolean isProxy() {
		return true;
	}
}
