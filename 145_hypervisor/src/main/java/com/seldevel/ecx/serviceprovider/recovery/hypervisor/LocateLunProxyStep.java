/*
 * Registers a prototype-scoped variant of LocateLunStep with its own step ID. It answers true to
 * isProxy and isPrimary and false to isCluster; how those flags steer the lookup is left to
 * LocateLunStep.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_LocateLunProxyStep")
@Scope("prototype")
public class LocateLunProxyStep extends LocateLunStep {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOCATELUN_PROXY;
	}
	
	@Override
	public boolean isProxy() {
		return true;
	}
	
	@Override
	public boolean isPrimary() {
		return true;
	}
	
	@Override
	public boolean isCluster() {
		return false;
	}

}
