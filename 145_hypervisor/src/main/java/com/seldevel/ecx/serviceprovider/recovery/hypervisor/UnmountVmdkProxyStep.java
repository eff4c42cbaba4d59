/*
 * Proxy variant of the VMDK unmount step: it keeps the inherited behavior but reports its own step
 * ID and returns true from isProxy.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_UnmountVmdkStep")
@Scope("prototype")
public class UnmountVmdkProxyStep extends UnmountVmdkStep {
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTVMDK_PROXY;
	}
	
	@Override
	public boolean isProxy() {
		return true;
	}
}
